/*
 * Single-method contract that binds a given View to a MediaViewHolder.
 */
package app.player2;

import android.view.View;

public interface ViewBinder {

    void bind(MediaViewHolder holder, View view);

}
