/*
 * A bottom-anchored dialog fragment with one text box and a send control. Tapping send passes the
 * box's current text to the SendBackListener. The box is prefilled with the given string and
 * focused. The dialog dismisses itself when SoftKeyBoardListener reports the keyboard hidden, and
 * it hides the keyboard again on dismissal. The two-argument constructor supplies the text and
 * listener; the empty constructor leaves both null.
 */
package com.landelia.android.activity.videoDetails.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.landelia.android.R;
import com.landelia.android.utils.SoftKeyBoardListener;

public class KeyMapDialog extends DialogFragment {
    public SendBackListener sendBackListener;
    private int numconut = 300;

    private String tag = null;
    private Dialog dialog;
    private EditText inputDlg;
    private String texthint;

    public KeyMapDialog() {
    }



    /**
     * The values live only in fields. A fragment that the framework re-creates through the empty
     * constructor has neither, so send does nothing because of the null check.
     */
    public KeyMapDialog(String hint, SendBackListener sendBackListener) {
        this.texthint = hint;
        this.sendBackListener = sendBackListener;

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Needs an attached activity, which holds during onCreateDialog.
        dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = View.inflate(getActivity(), R.layout.comment_dialog_layout, null);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // These settings place the window at the bottom, make it full width and dim the content
        // behind it to half strength.
        params.gravity = Gravity.BOTTOM;
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        inputDlg = contentView.findViewById(R.id.dialog_comment_content);
        // The string becomes editable text, not a placeholder, so it is sent as is unless the user
        // changes it.
        inputDlg.setText(texthint);
        final TextView sendTv= contentView.findViewById(R.id.dialog_comment_send);
        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (sendBackListener != null) {
                   sendBackListener.sendBack(inputDlg.getText().toString());
               }
            }
        });
        /**
         * 监听键盘挡起和放下，如果放下就关闭dialog
         */
        SoftKeyBoardListener.setListener(getActivity(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {

            }

            @Override
            public void keyBoardHide(int height) {
                // Hiding the keyboard closes the dialog, so the dialog stays open only while the
                // keyboard is up.
                dismiss();
            }
        });
        //弹出键盘
        inputDlg.setFocusable(true);
        inputDlg.setFocusableInTouchMode(true);
        inputDlg.requestFocus();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // Runs on every dismissal, including a tap outside, because touches outside cancel
                // the dialog.
                hideSoftkeyboard();
            }
        });
        return dialog;
    }

    public interface SendBackListener {
        public void sendBack(String str);
    }

    public void hideSoftkeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            // getCurrentFocus() can return null, and getActivity() can return null after detach.
            // The resulting NullPointerException is caught and only printed.
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
