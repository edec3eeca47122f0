package cz.melderio.cvut.testit.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import cz.melderio.cvut.testit.DrawingActivity;
import cz.melderio.cvut.testit.R;

/**
 * Asks whether to take a picture of an event. The camera answers the activity under request 1111,
 * the code EventGridAdapter.onActivityResult reads.
 */
public class EventCameraDialogFragment extends DialogFragment {

	public static final int REQUEST_PICTURE = 1111;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(R.string.take_picture)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								getActivity().startActivityForResult(
										new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
										REQUEST_PICTURE);
							}
						})
				.setNeutralButton(R.string.draw,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								startActivity(new Intent(getActivity(), DrawingActivity.class));
							}
						})
				.setNegativeButton(R.string.cancel, null).create();
	}
}
