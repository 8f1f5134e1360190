package com.syrilia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import androidx.compose.ui.graphics.painter.Painter;

import org.json.JSONObject;

public final class NativeBrand {
    static volatile Painter painter;
    static volatile int primary = 0xffffb34c;
    static volatile int background = 0xff0c0f18;
    static volatile int surface = 0xff141a27;
    static String previous = "";
    public static void update(JSONObject settings){try{primary=Color.parseColor(settings.optString("app_primary","#ffb34c"));background=Color.parseColor(settings.optString("app_background","#0c0f18"));surface=Color.parseColor(settings.optString("app_surface","#141a27"));String logo=settings.optString("logo","");if(!logo.equals(previous)){previous=logo;painter=null;if(logo.startsWith("data:image/")&&logo.length()<700000){int comma=logo.indexOf(',');int sample=1;byte[] bytes=Base64.decode(logo.substring(comma+1),Base64.DEFAULT);BitmapFactory.Options options=new BitmapFactory.Options();options.inJustDecodeBounds=true;BitmapFactory.decodeByteArray(bytes,0,bytes.length,options);/* downsample large logos to at most 1024px on the longer side */while(Math.max(options.outWidth,options.outHeight)/sample>1024)sample*=2;options.inJustDecodeBounds=false;options.inSampleSize=sample;Bitmap bitmap=BitmapFactory.decodeByteArray(bytes,0,bytes.length,options);if(bitmap!=null){Class<?>image=Class.forName("androidx.compose.ui.graphics.ImageBitmap");Object image2d=Class.forName("androidx.compose.ui.graphics.AndroidImageBitmap_androidKt").getMethod("asImageBitmap",Bitmap.class).invoke(null,bitmap);Class<?>painterClass=Class.forName("androidx.compose.ui.graphics.painter.BitmapPainter");painter=(Painter)painterClass.getConstructor(image,long.class,long.class,int.class,Class.forName("kotlin.jvm.internal.DefaultConstructorMarker")).newInstance(image2d,0L,0L,6,null);}}}}catch(Throwable ignored){}} public static Painter logo(Painter fallback){Painter custom=painter;return custom!=null?custom:fallback;}
    /** Replaces the app's built-in palette colors with the configured brand colors, keeping alpha. */
    public static long color(long value){int argb=(int)(value>>>32);int rgb=argb&0x00FFFFFF;int replacement=switch(rgb){case 0x931f27,0xad242c,0xee747d->(argb&0xFF000000)|(primary&0x00FFFFFF);case 0x1c1d21,0x000000->(argb&0xFF000000)|(background&0x00FFFFFF);case 0x25262b,0x2f3036,0x1f2024,0x2c2d33,0x2a2b30,0x0e0e10,0x151517->(argb&0xFF000000)|(surface&0x00FFFFFF);default->argb;};if(replacement==argb)return value;return (replacement&0xffffffffL)<<32;}
}
