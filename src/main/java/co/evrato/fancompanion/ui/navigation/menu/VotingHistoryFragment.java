/*
 * Lists the Tectonic log entries newest first and hosts the report-a-problem form as a child
 * fragment. The logs array is read once in onViewCreated, and the adapter reads it by reversed
 * index; formatEntry renders each JSON entry as "Key: value" lines. Tapping the report button puts
 * a ReportProblemFragment in the child container and keeps it in childFragment.
 * closeReportProblemFragment removes that fragment when the child handles a back press.
 */
package co.evrato.fancompanion.ui.navigation.menu;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSettings;

import com.sybenor.android.sdk.TectonicLogManager;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VotingHistoryFragment extends Fragment {

	/**
	 * A snapshot taken in onViewCreated before the adapter is attached; getCount and getItem read
	 * it.
	 */
	private JSONArray logs;

	/**
	 * The report form currently shown, or null; it is set on tap and cleared when the form is
	 * closed.
	 */
	private Fragment childFragment;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Inflate the layout for this fragment
		return inflater.inflate( R.layout.fragment_voting_history, container, false );
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );

		Button button = ( Button ) view.findViewById( R.id.button_report );
		Button restorePurchase = ( Button ) view.findViewById( R.id.button_restore_purchase );

		if( RMApplication.isTablet )
		{
			RelativeLayout.LayoutParams params = ( RelativeLayout.LayoutParams ) button.getLayoutParams();
			params.width = getResources().getDimensionPixelSize( R.dimen.tablet_medium_ad_width );
			button.setLayoutParams( params );

			params = ( RelativeLayout.LayoutParams ) restorePurchase.getLayoutParams();
			params.width = getResources().getDimensionPixelSize( R.dimen.tablet_medium_ad_width );
			restorePurchase.setLayoutParams( params );

			view.setBackgroundResource( R.drawable.menu_background_tablet );
		}

		button.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				// Each tap creates a new form and replaces any form already in the container.
				// commitAllowingStateLoss lets the transaction run even after the state has been
				// saved.
				childFragment = new ReportProblemFragment();
				getChildFragmentManager().beginTransaction()
						.replace( R.id.child_fragment_container, childFragment, ReportProblemFragment.class.getSimpleName() )
						.commitAllowingStateLoss();
			}

		} );

		button.setText( AppSettings.getString( "report_a_problem_button" ) );

		ListView listView = ( ListView ) view.findViewById( R.id.history_list );
		logs = TectonicLogManager.getInstance().getLogs();
		listView.setAdapter( adapter );

		view.setFocusableInTouchMode( true );
		view.requestFocus();
	}

	private BaseAdapter adapter = new BaseAdapter()
	{
		@Override
		public int getCount()
		{
			return logs.length();
		}

		@Override
		public Object getItem( int position )
		{
			try
			{
				// Reverses the order so that position 0 is the last array element: with 5 logs,
				// position 0 reads index 4 and position 4 reads index 0. An element that is not an
				// object yields null.
				return logs.getJSONObject( getCount() - position - 1 );
			}
			catch( JSONException e )
			{
				return null;
			}
		}

		@Override
		public long getItemId( int position )
		{
			return position;
		}

		@Override
		public View getView( int position, View row, ViewGroup parent )
		{
			// Rows are inflated once and then reused; the row's tag caches its text view.
			if( row == null )
			{
				row = View.inflate( getActivity(), R.layout.voting_history_list_item, null );
				ListItemHolder holder = new ListItemHolder();
				holder.text = ( TextView ) row.findViewById( R.id.log_row );
				row.setTag( holder );
			}

			JSONObject object = ( JSONObject ) getItem( position );
			ListItemHolder holder = ( ListItemHolder ) row.getTag();

			if( object != null )
			{
				try
				{
					String text = formatEntry( object );
					holder.text.setText( text );
				}
				catch( Exception e )
				{

					// A formatting failure shows this fallback, plus the exception message, in
					// place of the entry rather than failing the list.
					String text = "Can't read this log entry";
					if( e != null )
						text += "\n" + e.getMessage();

					holder.text.setText( text );
				}
			}

			return row;
		}

	};

	/**
	 * Writes one "Key: value" line per key, in the object's own key order, and trims the final
	 * newline. For example, {"vote":"A","error":"false"} gives "Vote: A", while "error":"true"
	 * would add the line "Error: true".
	 */
	private String formatEntry( JSONObject object ) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		Iterator<String> iter = object.keys();

		while( iter.hasNext() )
		{
			String key = iter.next();
			String value = object.getString( key );

			// "error" entries are shown only when they are not "false"
			if( key.equals( "error" ) && ( !key.equals( "error" ) || value.equals( "false" ) ) )
				continue;

			sb.append( capitalize( key ) ).append( ": " ).append( value ).append( "\n" );
		}

		if( sb.toString().endsWith( "\n" ) )
			sb.setLength( sb.length() - 1 );

		return sb.toString();
	}

	private String capitalize( String string )
	{
		// Uppercases only the first character; an empty or null string comes back unchanged.
		return TextUtils.isEmpty( string ) ? string : string.substring( 0, 1 ).toUpperCase() + string.substring( 1 );
	}

	/**
	 * Removes the form with a normal commit and clears the reference, so a repeated call does
	 * nothing.
	 */
	public void closeReportProblemFragment()
	{
		if( childFragment != null )
		{
			getChildFragmentManager().beginTransaction().remove( childFragment ).commit();
			childFragment = null;
		}
	}

	/**
	 * Caches a row's text view so that getView skips findViewById on reused rows.
	 */
	static class ListItemHolder
	{
		TextView text;

		private ListItemHolder() {}
	}

}
