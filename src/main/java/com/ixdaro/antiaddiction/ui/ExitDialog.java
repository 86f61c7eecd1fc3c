/*
 * Shows a dialog that back and outside taps cannot close; its single button dismisses it and ends
 * the whole process with System.exit(0).
 */
package com.ixdaro.antiaddiction.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.pelroria.jigsaw.puzzlegames.R;

public class ExitDialog extends Dialog {
    public ExitDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);
        bindViews();
    }
    private void bindViews() {
        findViewById(R.id.exit_btn).setOnClickListener(this::onExitClicked);
    }
    /**
     * Dismissing first removes the window; nothing after System.exit runs.
     */
    private void onExitClicked(View view) {
        dismiss();
        System.exit(0);
    }
}
