package com.Priverel.GiftMarkeyNew.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The app's dialog, shown and dismissed by DialogUtils. Only the loading dialog
 * (DialogUtils.DIALOG_TYPE_CALL) is ever asked for: a spinner with a word.
 */
public class CustomDialogFragment extends DialogFragment {

	public static CustomDialogFragment newInstance(int type) {
		return new CustomDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("加载中...");
		return dialog;
	}

	/** Server replies may arrive after the screen saved its state or closed. */
	@Override
	public void dismiss() {
		dismissAllowingStateLoss();
	}
}
