/*
 * Base activity that owns one progress dialog and one error dialog, each created on first use and
 * then reused, and dismisses both when the activity stops.
 */
package com.dalvevo.android.internal.ui.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dalvevo.android.internal.ui.dialog.ErrorDialog;
import com.dalvevo.android.internal.ui.dialog.ProgressDialog;

public class CoreActivity extends AppCompatActivity {

    private ProgressDialog dialog;
    private ErrorDialog errorDialog;

    /**
     * True shows the progress dialog only if it is not already showing; false dismisses it, but
     * only if it was ever created.
     */
    public void showProgress(boolean isShowed){
        if(isShowed) {
            if(dialog == null)
                dialog = new ProgressDialog(this);

            if(!dialog.isShowing())
                dialog.show();
        } else if(dialog != null)
            dialog.dismiss();
    }

    public void showError(String error, View.OnClickListener onConfirmClickListener){
        if(errorDialog == null) {
            errorDialog = new ErrorDialog(this);
        }
        // A visible error dialog is dismissed first so that the new message and listener replace
        // the old ones.
        if(errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        errorDialog.show(error, onConfirmClickListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismissAll();
    }

    protected void dismissAll(){
        if(dialog != null) {
            dialog.dismiss();
        }
        if(errorDialog != null) {
            errorDialog.dismiss();
        }
    }

}
