/*
 * Title-less dialog with a message and one OK button. Each show(message, listener) call replaces
 * the stored listener, so only the latest one runs. The OK handler dismisses first and then calls
 * it, so the listener already sees the dialog closed.
 */
package com.dalvevo.android.internal.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalvevo.android.R;

/**
 * A message with an OK button. OK closes the dialog, then runs the listener given with the
 * message, if any.
 */
public class ErrorDialog extends Dialog {

    private final TextView textMessage;
    private View.OnClickListener onConfirmClickListener;

    public ErrorDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_error);
        textMessage = findViewById(R.id.text_message);
        findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A null listener means OK just closes the dialog.
                if (onConfirmClickListener != null) {
                    onConfirmClickListener.onClick(v);
                }
            }
        });
    }

    public void show(String message, View.OnClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
        textMessage.setText(message);
        show();
    }
}
