/*
 * Shows a report-a-problem form, checks it when the user submits, and then works on a worker
 * thread. There it uploads the Tectonic log JSON to S3 and sends the form fields, with a link to
 * that upload, through the Tectonic SDK bridge. isFormValid runs on the UI thread, then
 * submitReport runs off it; submitReport calls uploadLogs and sends the question only when the
 * upload returned a key. Outcomes come back to the UI thread as a toast or through
 * showErrorDialog, which keeps the current dialog in errorDialog. A back key press asks a
 * VotingHistoryFragment parent to remove this fragment.
 */
package co.evrato.fancompanion.ui.navigation.menu;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.evrato.fancompanion.BuildConfig;
import co.evrato.fancompanion.GATracker;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.tools.NetworkTools;
import co.evrato.mercury.tools.PopupTools;
import co.evrato.mercury.tools.ThreadTools;
import co.evrato.mercury.tools.ValidationTools;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.sybenor.android.sdk.TectonicException;
import com.sybenor.android.sdk.TectonicLogManager;
import com.sybenor.android.sdk.TectonicSDK;
import com.sybenor.android.sdk.TectonicSDKBridge;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

import org.json.JSONObject;

import uk.co.evrato.enmasse.core.Enmasse;

public class ReportProblemFragment extends Fragment {

	private final static String TAG =  ReportProblemFragment.class.getSimpleName();

	private EditText nameText;
	private EditText emailText;
	private EditText phoneText;
	private EditText questionText;

	/**
	 * Holds the most recently shown error dialog so that its button listener can dismiss it; each
	 * showErrorDialog call replaces it.
	 */
	private AlertDialog errorDialog;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Inflate the layout for this fragment
		return inflater.inflate( R.layout.fragment_report_problem, container, false );
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );

		TextView titleView = ( TextView ) view.findViewById( R.id.title );
		TextView subtitleView = ( TextView ) view.findViewById( R.id.subtitle );

		TextView nameLabelView = ( TextView ) view.findViewById( R.id.name_label );
		nameText = ( EditText ) view.findViewById( R.id.name_text );

		TextView emailLabelView = ( TextView ) view.findViewById( R.id.email_label );
		emailText = ( EditText ) view.findViewById( R.id.email_text );

		TextView phoneLabelView = ( TextView ) view.findViewById( R.id.phone_label );
		phoneText = ( EditText ) view.findViewById( R.id.phone_text );

		TextView questionLabelView = ( TextView ) view.findViewById( R.id.question_label );
		questionText = ( EditText ) view.findViewById( R.id.question_text );

		Button buttonSubmit = ( Button ) view.findViewById( R.id.button_submit );

		// On tablets the submit button gets a fixed width from resources and is centred
		// horizontally.
		if( RMApplication.isTablet )
		{
			LinearLayout.LayoutParams params = ( LinearLayout.LayoutParams ) buttonSubmit.getLayoutParams();
			params.width = getResources().getDimensionPixelSize( R.dimen.tablet_medium_ad_width );
			params.gravity = Gravity.CENTER_HORIZONTAL;
			buttonSubmit.setLayoutParams( params );
		}

		titleView.setText( AppSettings.getString( "report_a_problem_title" ) );
		subtitleView.setText( AppSettings.getString( "report_a_problem_subtitle" ) );

		nameLabelView.setText( AppSettings.getString( "report_a_problem_name" ) );
		emailLabelView.setText( AppSettings.getString( "report_a_problem_email" ) );
		phoneLabelView.setText( AppSettings.getString( "report_a_problem_phone" ) );
		questionLabelView.setText( AppSettings.getString( "report_a_problem_question" ) );
		buttonSubmit.setText( AppSettings.getString( "report_a_problem_submit" ) );

		buttonSubmit.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				if( isFormValid() )
				{
					// The activity is captured here on the UI thread because submitReport runs on
					// a worker, where getActivity returns null once the fragment is detached.
					final Activity activity = getActivity();
					ThreadTools.getWorker().execute( new Runnable()
					{
						@Override
						public void run()
						{
							submitReport( activity );
						}
					} );
				}

				// This event is counted on every tap, including taps where validation failed and
				// nothing is sent.
				RMApplication.globalTracker.trackEvent( GATracker.Category.REPORT_PROBLEM, GATracker.Action.SUBMIT );
			}

		} );

		// The root view must be focusable and focused to receive the back key when no field has
		// focus; the same listener on each field covers the case where typing has moved focus into
		// a field.
		view.setFocusableInTouchMode( true );
		view.requestFocus();
		view.setOnKeyListener( keyListener );

		nameText.setOnKeyListener( keyListener );
		emailText.setOnKeyListener( keyListener );
		phoneText.setOnKeyListener( keyListener );
		questionText.setOnKeyListener( keyListener );
	}

	/**
	 * Consumes only the back key's down event and asks the parent to close this form; the up event
	 * and all other keys return false and fall through to normal handling.
	 */
	private View.OnKeyListener keyListener = new View.OnKeyListener()
	{
		@Override
		public boolean onKey( View view, int keyCode, KeyEvent keyEvent )
		{
			if( keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN )
			{
				closeFromParent();
				return true;
			}
			return false;
		}
	};

	/**
	 * Checks in order that none of the four fields is empty and then that the email passes
	 * ValidationTools. The first failure shows one dialog and returns false, so a form with an
	 * empty name and a bad email reports only the empty field.
	 */
	private boolean isFormValid()
	{
		String nameString = nameText.getText().toString();
		String emailString = emailText.getText().toString();
		String phoneString = phoneText.getText().toString();
		String questionString = questionText.getText().toString();

		if( TextUtils.isEmpty( nameString ) || TextUtils.isEmpty( emailString ) || TextUtils.isEmpty( phoneString ) ||
				TextUtils.isEmpty( questionString ) )
		{
			showErrorDialog( AppSettings.getString( "report_a_problem_error_title" ),
					AppSettings.getString( "report_a_problem_error_body" ),
					AppSettings.getString( "report_a_problem_error_button" ) );
			return false;
		}

		boolean isValidEmail = ValidationTools.isValidEmail( emailString );

		if( !isValidEmail )
		{
			String title = AppSettings.getString( "report_a_problem_error_title" );
			// Unlike the title and button, this message comes from the app's string resources
			// rather than AppSettings.
			String message = getString( R.string.incorrect_email );
			String button = AppSettings.getString( "report_a_problem_error_button" );
			showErrorDialog( title, message, button );

			return false;
		}

		return true;
	}

	/**
	 * Builds an S3 client from the AppSettings credentials and region and from
	 * BuildConfig.S3_ENDPOINT, then writes the current Tectonic logs as a private JSON object. The
	 * key is s3_key_prefix followed by the session id, a dash, the current Unix seconds and
	 * ".json", e.g. prefix + "abc-<seconds>.json". Returns that full key, or null if any step
	 * throws, which submitReport treats as failure.
	 */
	private String uploadLogs()
	{
		try
		{
			String accessKeyId = AppSettings.getString( "aws_access_key_id" );
			String secretAccessKey = AppSettings.getString( "aws_secret_access_key" );
			String region = AppSettings.getString( "aws_region" );

			// The time is in whole seconds, so two uploads in one session within the same second
			// produce the same key.
			long epochSeconds = System.currentTimeMillis() / 1000L;
			String fileName = Enmasse.getInstance().getSessionId() + "-" + String.valueOf( epochSeconds ) + ".json";
			String fullFileName = AppSettings.getString( "s3_key_prefix" ) + fileName;

			BasicAWSCredentials awsCredentials = new BasicAWSCredentials( accessKeyId, secretAccessKey );
			AmazonS3 s3Client = new AmazonS3Client( awsCredentials );
			s3Client.setRegion( Region.getRegion( Regions.fromName( region ) ) );
			s3Client.setEndpoint( BuildConfig.S3_ENDPOINT );

			String logsString = TectonicLogManager.getInstance().getLogs().toString();
			// The content length must be a byte count, which differs from the string length when
			// the logs hold non-ASCII text, so the bytes are encoded once and used for both the
			// stream and the length.
			byte[] logsStringBytes = logsString.getBytes( Charset.forName( "UTF-8" ));

			ByteArrayInputStream inputStream = new ByteArrayInputStream( logsStringBytes );

			ObjectMetadata metadata = new ObjectMetadata();
			metadata.setContentLength( logsStringBytes.length );
			metadata.setContentType( "application/json" );

			PutObjectRequest putObjectRequest = new PutObjectRequest(
					AppSettings.getString( "s3_bucket" ), fullFileName, inputStream, metadata );
			putObjectRequest.setCannedAcl( CannedAccessControlList.Private );

			s3Client.putObject( putObjectRequest );

			return fullFileName;
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Runs on a worker thread. It stops early with a dialog when there is no connection or when
	 * the log upload fails, so the question is only ever sent together with a logs link. All UI
	 * work is posted to the activity's UI thread and skipped if the fragment is no longer added.
	 */
	private void submitReport( final Activity activity )
	{
		if( !NetworkTools.isConnected( activity ) )
		{
			activity.runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					// The fragment may have been detached while the worker ran, and getString and
					// the dialog both need it attached.
					if( !isAdded() )
						return;
					String title = getString( R.string.network_error );
					String message = getString( R.string.error_no_internet_connection );
					String button = getString( R.string.ok );
					showErrorDialog( title, message, button );
				}

			} );

			return;
		}

		final String fileName = uploadLogs();

		if( fileName == null )
		{
			activity.runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					if( !isAdded() )
						return;
					String title = AppSettings.getString( "report_a_problem_error_title" );
					String message = getString( R.string.report_submit_error_message );
					String button = AppSettings.getString( "report_a_problem_error_button" );
					showErrorDialog( title, message, button );
				}

			} );

			return;
		}

		String name = nameText.getText().toString();
		String email = emailText.getText().toString();
		String phoneNumber = phoneText.getText().toString();
		String text = questionText.getText().toString();
		// fileName already begins with s3_key_prefix, so the link is s3_url_prefix + s3_key_prefix
		// + the generated name.
		String logsUrl = AppSettings.getString( "s3_url_prefix" ) + fileName;

		TectonicSDKBridge.getInstance( activity ).question( name, email, phoneNumber, text, logsUrl, new TectonicSDK.Callback()
		{

			@Override
			public void onSuccess( Object result ) throws Exception
			{
				// The result is cast to JSONObject, but handleSuccess never reads it.
				handleSuccess( ( JSONObject ) result );
			}

			public void handleSuccess( JSONObject json )
			{
				// UI changes are made only while attached, because getActivity is needed to reach
				// the UI thread.
				if( isAdded() )
				{
					getActivity().runOnUiThread( new Runnable()
					{
						@Override
						public void run()
						{
							// Fields are cleared only after a confirmed send, so the user keeps
							// their text if sending fails.
							clearFields();
							String message = getString( R.string.report_sent_success );
							PopupTools.showToast( getActivity(), message );
						}

					} );
				}
			}

			@Override
			public void onError( TectonicException exception )
			{
				if( isAdded() )
				{
					getActivity().runOnUiThread( new Runnable()
					{
						@Override
						public void run()
						{
							String title = AppSettings.getString( "report_a_problem_error_title" );
							String message = getString( R.string.report_sent_error );
							String button = AppSettings.getString( "report_a_problem_error_button" );
							showErrorDialog( title, message, button );
						}

					} );
				}
			}

		} );
	}

	/**
	 * Empties all four fields; any exception is printed and swallowed, so the success toast that
	 * follows is still shown.
	 */
	private void clearFields()
	{
		try
		{
			nameText.setText( "" );
			emailText.setText( "" );
			phoneText.setText( "" );
			questionText.setText( "" );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Only a VotingHistoryFragment parent is asked to remove this fragment; under any other parent
	 * the call has no effect.
	 */
	private void closeFromParent()
	{
		if( getParentFragment() != null &&
				getParentFragment() instanceof VotingHistoryFragment )
		{
			( ( VotingHistoryFragment ) getParentFragment() ).closeReportProblemFragment();
		}
	}

	/**
	 * Builds a non-cancelable dialog from dialog_error, so it closes only through its own button.
	 * It then sizes the shown window and logs an ERROR event.
	 */
	private void showErrorDialog( String title, String message, String buttonText )
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( getActivity() );
		LayoutInflater inflater = getActivity().getLayoutInflater();

		alertDialogBuilder.setCancelable( false );
		View errorDialogView = inflater.inflate( R.layout.dialog_error, null );
		TextView titleView = ( TextView ) errorDialogView.findViewById( R.id.title );
		TextView messageView = ( TextView ) errorDialogView.findViewById( R.id.text );
		Button button = ( Button ) errorDialogView.findViewById( R.id.button );

		titleView.setText( title );
		messageView.setText( message );
		button.setText( buttonText );

		button.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				errorDialog.dismiss();
			}

		} );

		alertDialogBuilder.setView( errorDialogView );

		errorDialog = alertDialogBuilder.create();
		errorDialog.show();

		int width;

		if( RMApplication.isTablet )
			width = getResources().getDimensionPixelSize( R.dimen.tablet_dialog_width );
		else
		{
			DisplayMetrics metrics =
					DeviceTools.getDeviceMetrics( getActivity().getApplicationContext() );
			// Phones use 87% of the screen width, truncated: a width of 1080 pixels gives 939.
			width = ( int ) ( metrics.widthPixels * 0.87 );
		}

		// Only the width is changed; the window keeps the height it already has.
		errorDialog.getWindow().setLayout( width, errorDialog.getWindow().getAttributes().height );

		if( RMApplication.isTablet )
		{
			WindowManager.LayoutParams layoutParams = errorDialog.getWindow().getAttributes();
			// Tablets shift the dialog's x position by half the tab text image width, e.g. a 200
			// px dimension moves it by 100 px.
			layoutParams.x += getResources().getDimensionPixelSize( R.dimen.tablet_tab_text_image_width ) / 2;

			errorDialog.getWindow().setAttributes( layoutParams );
		}

		RMApplication.globalTracker.trackEvent(
				GATracker.Category.REPORT_PROBLEM, GATracker.Action.ERROR );
	}

}
