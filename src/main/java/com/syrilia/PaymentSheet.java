package com.syrilia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class PaymentSheet {
    static int dp(Context context, int value){return Math.round(value*context.getResources().getDisplayMetrics().density);}
    static GradientDrawable shape(Context context, int color, int radius, boolean border){GradientDrawable drawable=new GradientDrawable();drawable.setColor(color);drawable.setCornerRadius(dp(context,radius));if(border)drawable.setStroke(dp(context,1),NativeBrand.primary);return drawable;}
    static TextView text(Context context, String value, int size, int color){TextView view=new TextView(context);view.setText(value);view.setTextSize(size);view.setTextColor(color);return view;}
    static EditText field(Activity activity, LinearLayout root, String label, String hint, int inputType, int maxLength){TextView title=text(activity,label,13,0xffd9deeb);LinearLayout.LayoutParams labelParams=new LinearLayout.LayoutParams(-1,-2);labelParams.topMargin=dp(activity,16);root.addView(title,labelParams);EditText input=new EditText(activity);input.setTextSize(16);input.setTextColor(0xffffffff);input.setHintTextColor(0xffa2aaba);input.setHint(hint);input.setInputType(inputType);input.setSingleLine(true);input.setPadding(dp(activity,14),dp(activity,12),dp(activity,14),dp(activity,12));input.setBackground(shape(activity,NativeBrand.background,12,true));input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});LinearLayout.LayoutParams inputParams=new LinearLayout.LayoutParams(-1,dp(activity,52));inputParams.topMargin=dp(activity,6);root.addView(input,inputParams);return input;}
    static void mask(final EditText field,final boolean cpf){field.addTextChangedListener(new TextWatcher(){boolean editing;public void beforeTextChanged(CharSequence s,int start,int count,int after){}public void onTextChanged(CharSequence s,int start,int before,int count){}public void afterTextChanged(Editable editable){if(editing)return;String digits=editable.toString().replaceAll("\\D","");if(digits.length()>11)digits=digits.substring(0,11);StringBuilder out=new StringBuilder();for(int i=0;i<digits.length();i++){if(cpf){if(i==3||i==6)out.append('.');if(i==9)out.append('-');}else{if(i==0)out.append('(');if(i==2)out.append(") ");if(i==(digits.length()>10?7:6))out.append('-');}out.append(digits.charAt(i));}if(!out.toString().equals(editable.toString())){editing=true;field.setText(out.toString());field.setSelection(field.length());editing=false;}}});}

    static boolean validCPF(String value){if(!value.matches("\\d{11}")||value.matches("(\\d)\\1{10}"))return false;for(int d=9;d<11;d++){int sum=0;for(int i=0;i<d;i++)sum+=(value.charAt(i)-'0')*(d+1-i);int digit=11-(sum%11);if(digit>=10)digit=0;if(digit!=value.charAt(d)-'0')return false;}return true;}

    /** Collects payer data before any PIX charge is created. */
    static JSONObject open(final JSONObject plan) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final JSONObject result = new JSONObject();
        final boolean[] confirmed = {false};
        final String[] accountName={""};
        final Dialog[] sheet={null};
        try{JSONObject me=NativeApi.http("/api/me",null,"GET").optJSONObject("user");if(me!=null)accountName[0]=me.optString("name","");}catch(Exception ignored){}
        NativeApi.main.post(new Runnable(){public void run(){final Activity activity=Bridge.activity.get();if(activity==null||activity.isFinishing()){done.countDown();return;}final Dialog dialog=new Dialog(activity);sheet[0]=dialog;dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);ScrollView scroll=new ScrollView(activity);LinearLayout root=new LinearLayout(activity);root.setOrientation(LinearLayout.VERTICAL);root.setPadding(dp(activity,24),dp(activity,26),dp(activity,24),dp(activity,20));root.setBackground(shape(activity,NativeBrand.surface,24,false));scroll.addView(root);TextView title=text(activity,"Pagamento por PIX",24,0xffffffff);title.setTypeface(null,Typeface.BOLD);root.addView(title);TextView amount=text(activity,plan.optInt("days")+" dias  •  R$ "+String.format(new Locale("pt","BR"),"%.2f",plan.optInt("price_cents")/100.0),18,NativeBrand.primary);amount.setPadding(0,dp(activity,12),0,dp(activity,6));root.addView(amount);TextView intro=text(activity,"Preencha os dados do pagador para gerar o código PIX.",14,0xffb8c1d0);root.addView(intro);final EditText name=field(activity,root,"Nome completo","Nome do pagador",InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_WORDS,80);final EditText document=field(activity,root,"CPF","000.000.000-00",InputType.TYPE_CLASS_PHONE,14);final EditText phone=field(activity,root,"Telefone · Brasil +55","(11) 99999-9999",InputType.TYPE_CLASS_PHONE,15);name.setText(accountName[0]);mask(document,true);mask(phone,false);LinearLayout actions=new LinearLayout(activity);actions.setPadding(0,dp(activity,22),0,0);Button cancel=new Button(activity);cancel.setText("Cancelar");cancel.setTextColor(0xffd9deeb);cancel.setBackground(shape(activity,NativeBrand.background,12,false));Button create=new Button(activity);create.setText("Gerar PIX");create.setTextColor(NativeBrand.background);create.setTypeface(null,Typeface.BOLD);create.setBackground(shape(activity,NativeBrand.primary,12,false));LinearLayout.LayoutParams cancelParams=new LinearLayout.LayoutParams(0,dp(activity,50),1);cancelParams.rightMargin=dp(activity,8);actions.addView(cancel,cancelParams);actions.addView(create,new LinearLayout.LayoutParams(0,dp(activity,50),1));root.addView(actions);TextView note=text(activity,"Sem renovação automática. Acesso liberado após a confirmação do pagamento.",12,0xffa2aaba);note.setPadding(0,dp(activity,16),0,0);root.addView(note);dialog.setContentView(scroll);dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){public void onDismiss(DialogInterface ignored){done.countDown();}});cancel.setOnClickListener(new View.OnClickListener(){public void onClick(View ignored){dialog.dismiss();}});create.setOnClickListener(new View.OnClickListener(){public void onClick(View ignored){String identity=name.getText().toString().trim();String taxId=document.getText().toString().replaceAll("\\D","");String digits=phone.getText().toString().replaceAll("\\D","");if(identity.length()<3){name.setError("Informe o nome completo.");name.requestFocus();return;}if(!validCPF(taxId)){document.setError("Confira o CPF.");document.requestFocus();return;}if(digits.length()<10||digits.length()>11){phone.setError("Informe o DDD e o telefone.");phone.requestFocus();return;}try{result.put("payer_name",identity).put("document",taxId).put("phone","+55"+digits);confirmed[0]=true;}catch(Exception ignoredError){}dialog.dismiss();}});dialog.show();Window window=dialog.getWindow();if(window!=null){window.setBackgroundDrawableResource(android.R.color.transparent);window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);window.setLayout(Math.min(dp(activity,440),activity.getResources().getDisplayMetrics().widthPixels-dp(activity,32)),WindowManager.LayoutParams.WRAP_CONTENT);}}});
        if(!done.await(180,TimeUnit.SECONDS)){NativeApi.main.post(new Runnable(){public void run(){if(sheet[0]!=null&&sheet[0].isShowing())sheet[0].dismiss();}});throw new NativeApi.ServiceError(400,"Tempo esgotado. Abra o formulário novamente.");}
        if(!confirmed[0])throw new NativeApi.ServiceError(400,"Geração de PIX cancelada.");
        return result;
    }
}
