/*
 * Contract for an attachable holder of a View that takes a placeholder drawable, binds data with a
 * force flag, and shows or hides itself.
 */
package app.player2;

import android.graphics.drawable.Drawable;
import android.view.View;

import app.view.Attachable;

import java.lang.ref.WeakReference;

public interface MediaViewHolder extends Attachable {

    View getView();

    void attach();

    void setPlaceholder(final Drawable drawable);

    void bindData(final Object object, final WeakReference data, final boolean force);

    void setVisible(final boolean visible);

    void detach();
}
