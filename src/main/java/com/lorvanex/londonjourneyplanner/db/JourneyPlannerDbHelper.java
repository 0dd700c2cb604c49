package com.lorvanex.londonjourneyplanner.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvanex.londonjourneyplanner.R;
import com.lorvanex.londonjourneyplanner.db.JourneyPlannerContract.BusDepartureColumns;
import com.lorvanex.londonjourneyplanner.db.JourneyPlannerContract.JourneyColumns;
import com.lorvanex.londonjourneyplanner.db.JourneyPlannerContract.TubeDepartureColumns;
import com.lorvanex.londonjourneyplanner.logger.Log;
import com.lorvanex.londonjourneyplanner.model.BusDeparture;
import com.lorvanex.londonjourneyplanner.model.Journey;
import com.lorvanex.londonjourneyplanner.model.TubeDeparture;
import com.lorvanex.londonjourneyplanner.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * SQLite store for recently used journeys, bus departures and tube departures; every public method
 * opens the database and closes the helper before returning, so no connection is held between
 * calls.
 */
public class  JourneyPlannerDbHelper extends SQLiteOpenHelper {
	
	private Context mContext;
	
	// If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 3;
    public static final String DATABASE_NAME = "JourneyPlanner.db";

	/**
	 * The context is kept to compare stored type strings against localized resources when reading
	 * and writing journeys.
	 */
	public JourneyPlannerDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }
	
	@Override
    public void onCreate(SQLiteDatabase db) {
		db.execSQL(JourneyPlannerContract.SQL_CREATE_JOURNEYS);
		db.execSQL(JourneyPlannerContract.SQL_CREATE_BUS_DEPARTURES);
		db.execSQL(JourneyPlannerContract.SQL_CREATE_TUBE_DEPARTURES);
	}
	
	/**
	 * Every version change drops all tables and recreates them, so saved recent items are lost on
	 * upgrade; recentJourney is dropped too even though onCreate no longer creates it.
	 */
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade policy is to simply discard the data and start over
        db.execSQL(JourneyPlannerContract.SQL_DELETE_RECENT_JOURNEYS);
        db.execSQL(JourneyPlannerContract.SQL_DELETE_JOURNEYS);
        db.execSQL(JourneyPlannerContract.SQL_DELETE_BUS_DEPARTURES);
        db.execSQL(JourneyPlannerContract.SQL_DELETE_TUBE_DEPARTURES);
        onCreate(db);
    }
	
	/**
	 * Downgrades reuse the same drop-and-recreate path, so opening with an older version also
	 * wipes the data rather than failing.
	 */
	@Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
	
	public List<Journey> queryRecentJourneys() {

		List<Journey> journeys = new ArrayList<Journey>();

		SQLiteDatabase db = getReadableDatabase();

		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection = {
			JourneyColumns._ID,
		    JourneyColumns.COLUMN_NAME_FROM_TYPE,
		    JourneyColumns.COLUMN_NAME_FROM,
		    JourneyColumns.COLUMN_NAME_TO_TYPE,
		    JourneyColumns.COLUMN_NAME_TO,
		    JourneyColumns.COLUMN_NAME_FROM_ID,
		    JourneyColumns.COLUMN_NAME_TO_ID,
		    JourneyColumns.COLUMN_NAME_LEAVING_ARRIVING,
		    JourneyColumns.COLUMN_NAME_WALKING,
		    JourneyColumns.COLUMN_NAME_CYCLING
		};

		// How you want the results sorted in the resulting Cursor
		String sortOrder = JourneyColumns.COLUMN_NAME_UPDATED + " DESC";

		Cursor c = db.query(
		    JourneyColumns.TABLE_NAME,  // The table to query
		    projection,               // The columns to return
		    null,                     // The columns for the WHERE clause
		    null,                     // The values for the WHERE clause
		    null,                     // don't group the rows
		    null,                     // don't filter by row groups
		    sortOrder 				  // The sort order
		    );

		// moveToFirst returns false on an empty result, so the loop body never runs and an empty
		// list is returned.
		for(boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()) {
			Journey journey = new Journey();
			journey.from = c.getString(c.getColumnIndexOrThrow(JourneyColumns.COLUMN_NAME_FROM));
			journey.fromType = c.getString(c.getColumnIndexOrThrow(JourneyColumns.COLUMN_NAME_FROM_TYPE));
			// Any stored value other than 1 reads back as false, including null columns, which
			// getInt returns as 0.
			journey.isArriving = c.getInt(c.getColumnIndexOrThrow(JourneyColumns.COLUMN_NAME_LEAVING_ARRIVING)) == 1;
			journey.showCycling = c.getInt(c.getColumnIndexOrThrow(JourneyColumns.COLUMN_NAME_CYCLING)) == 1;
            journey.showWalking = c.getInt(c.getColumnIndexOrThrow(JourneyColumns.COLUMN_NAME_WALKING)) == 1;

			journey.to = c.getString(c.getColumnIndexOrThrow(JourneyColumns.COLUMN_NAME_TO));
			journey.toType = c.getString(c.getColumnIndexOrThrow(JourneyColumns.COLUMN_NAME_TO_TYPE));
	
			// The single journeyFromId column is routed to one of three id fields by fromType; the
			// comparison uses the current resource string, so rows saved under a different
			// locale's string fall into the street branch. A null fromType throws here.
			if(journey.fromType.equals(mContext.getResources().getString(R.string.poi))) {
				journey.fromPoiID = c.getString(c.getColumnIndexOrThrow(JourneyColumns.COLUMN_NAME_FROM_ID));
			}else if(journey.fromType.equals(mContext.getResources().getString(R.string.station_or_stop))) {
				journey.fromStopID = c.getString(c.getColumnIndexOrThrow(JourneyColumns.COLUMN_NAME_FROM_ID));
			}else {
				// Anything that is neither a POI nor a station or stop is treated as a street.
				journey.fromStreetID = c.getString(c.getColumnIndexOrThrow(JourneyColumns.COLUMN_NAME_FROM_ID));
			}
			
			// Same routing as the origin, driven by toType.
			if(journey.toType.equals(mContext.getResources().getString(R.string.poi))) {
				journey.toPoiID = c.getString(c.getColumnIndexOrThrow(JourneyColumns.COLUMN_NAME_TO_ID));
			}else if(journey.toType.equals(mContext.getResources().getString(R.string.station_or_stop))) {
				journey.toStopID = c.getString(c.getColumnIndexOrThrow(JourneyColumns.COLUMN_NAME_TO_ID));
			}else {
				journey.toStreetID = c.getString(c.getColumnIndexOrThrow(JourneyColumns.COLUMN_NAME_TO_ID));
			}
			
			journeys.add(journey);
		}
		c.close();
        
		// Closing the helper here means the returned list must not depend on the database staying
		// open.
		close();

		Log.d(Utils.APPTAG, "Selected journeys = " + journeys.size());
		
		return journeys;
    }
    
    public List<BusDeparture> queryRecentBuses() {

		List<BusDeparture> buses = new ArrayList<BusDeparture>();

		SQLiteDatabase db = getReadableDatabase();

		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection = {
			BusDepartureColumns._ID,
		    BusDepartureColumns.COLUMN_NAME_FROM,
		    BusDepartureColumns.COLUMN_NAME_IS_LINE_NAME
		};

		// How you want the results sorted in the resulting Cursor
		String sortOrder = BusDepartureColumns.COLUMN_NAME_UPDATED + " DESC";

		Cursor c = db.query(
		    BusDepartureColumns.TABLE_NAME,  // The table to query
		    projection,               // The columns to return
		    null,                     // The columns for the WHERE clause
		    null,                     // The values for the WHERE clause
		    null,                     // don't group the rows
		    null,                     // don't filter by row groups
		    sortOrder 				  // The sort order
		    );

		for(boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()) {
			BusDeparture bus = new BusDeparture();
			bus.from = c.getString(c.getColumnIndexOrThrow(BusDepartureColumns.COLUMN_NAME_FROM));
			bus.isLineName = c.getInt(c.getColumnIndexOrThrow(BusDepartureColumns.COLUMN_NAME_IS_LINE_NAME)) == 1;

			buses.add(bus);
		}
		c.close();
        
		close();

		Log.d(Utils.APPTAG, "Selected bus departures = " + buses.size());
		
		return buses;
    }
    
    public List<TubeDeparture> queryRecentTubes() {

		List<TubeDeparture> tubes = new ArrayList<TubeDeparture>();

		SQLiteDatabase db = getReadableDatabase();

		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection = {
			TubeDepartureColumns._ID,
		    TubeDepartureColumns.COLUMN_NAME_FROM,
		    TubeDepartureColumns.COLUMN_NAME_LINE,
		    TubeDepartureColumns.COLUMN_NAME_LINE_CODE,
		    TubeDepartureColumns.COLUMN_NAME_STATION,
		    TubeDepartureColumns.COLUMN_NAME_STATION_CODE
		};

		// How you want the results sorted in the resulting Cursor
		String sortOrder = TubeDepartureColumns.COLUMN_NAME_UPDATED + " DESC";

		Cursor c = db.query(
		    TubeDepartureColumns.TABLE_NAME,  // The table to query
		    projection,               // The columns to return
		    null,                     // The columns for the WHERE clause
		    null,                     // The values for the WHERE clause
		    null,                     // don't group the rows
		    null,                     // don't filter by row groups
		    sortOrder 				  // The sort order
		    );

		for(boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()) {
			TubeDeparture tube = new TubeDeparture();
			tube.from = c.getString(c.getColumnIndexOrThrow(TubeDepartureColumns.COLUMN_NAME_FROM));
			tube.line = c.getString(c.getColumnIndexOrThrow(TubeDepartureColumns.COLUMN_NAME_LINE));
			tube.lineCode = c.getString(c.getColumnIndexOrThrow(TubeDepartureColumns.COLUMN_NAME_LINE_CODE));
			tube.station = c.getString(c.getColumnIndexOrThrow(TubeDepartureColumns.COLUMN_NAME_STATION));
			tube.stationCode = c.getString(c.getColumnIndexOrThrow(TubeDepartureColumns.COLUMN_NAME_STATION_CODE));

			tubes.add(tube);
		}
		c.close();
        
		close();

		Log.d(Utils.APPTAG, "Selected tube departures = " + tubes.size());
		
		return tubes;
	}
	
	

	public void insertJourney(Journey journey) {

		// Gets the data repository in write mode
		SQLiteDatabase db = getWritableDatabase();

		// Stored as whole seconds since the epoch; only ordering matters, since queries sort on
		// this column descending.
		long timeStamp = Calendar.getInstance().getTime().getTime() / Utils.MILLISECONDS_PER_SECOND;

        String fromId = null;

        String toId = null;

        // Picks which of the three id fields to persist into the single journeyFromId column,
        // mirroring the read side in queryRecentJourneys; the type string must match exactly or
        // the street id is used.
        if(journey.fromType.equals(mContext.getResources().getString(R.string.poi))) {
        	fromId = journey.fromPoiID;
    	}else if(journey.fromType.equals(mContext.getResources().getString(R.string.station_or_stop))) {
    		fromId = journey.fromStopID;
    	}else {
    		fromId = journey.fromStreetID;
    	}
    	
    	if(journey.toType.equals(mContext.getResources().getString(R.string.poi))) {
    		toId = journey.toPoiID;
    	}else if(journey.toType.equals(mContext.getResources().getString(R.string.station_or_stop))) {
    		toId = journey.toStopID;
    	}else {
    		toId = journey.toStreetID;
    	}

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put(JourneyColumns.COLUMN_NAME_FROM_TYPE, journey.fromType);
		values.put(JourneyColumns.COLUMN_NAME_FROM, journey.from);
		values.put(JourneyColumns.COLUMN_NAME_TO_TYPE, journey.toType);
		values.put(JourneyColumns.COLUMN_NAME_TO, journey.to);
		values.put(JourneyColumns.COLUMN_NAME_FROM_ID, fromId);
		values.put(JourneyColumns.COLUMN_NAME_TO_ID, toId);
		values.put(JourneyColumns.COLUMN_NAME_LEAVING_ARRIVING, (journey.isArriving)?1:0);
		values.put(JourneyColumns.COLUMN_NAME_WALKING, (journey.showWalking)?1:0);
		values.put(JourneyColumns.COLUMN_NAME_CYCLING, (journey.showCycling)?1:0);
		values.put(JourneyColumns.COLUMN_NAME_UPDATED, timeStamp);

		// Insert the new row, returning the primary key value of the new row
		long newRowId = db.insert(JourneyColumns.TABLE_NAME, null, values);
		
		Log.d(Utils.APPTAG, "inserted journey: " + newRowId);
		
		close();
	}

	public void insertBusDeparture(BusDeparture bus) {

		// Gets the data repository in write mode
		SQLiteDatabase db = getWritableDatabase();

		long timeStamp = Calendar.getInstance().getTime().getTime() / Utils.MILLISECONDS_PER_SECOND;

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put(BusDepartureColumns.COLUMN_NAME_FROM, bus.from);
		values.put(BusDepartureColumns.COLUMN_NAME_IS_LINE_NAME, (bus.isLineName)?1:0);
		values.put(BusDepartureColumns.COLUMN_NAME_UPDATED, timeStamp);

		// Insert the new row, returning the primary key value of the new row
		long newRowId = db.insert(BusDepartureColumns.TABLE_NAME, null, values);
		
		Log.d(Utils.APPTAG, "inserted bus: " + newRowId);
		
		close();
	}

	public void insertTubeDeparture(TubeDeparture tube) {

		// Gets the data repository in write mode
		SQLiteDatabase db = getWritableDatabase();

		long timeStamp = Calendar.getInstance().getTime().getTime() / Utils.MILLISECONDS_PER_SECOND;

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put(TubeDepartureColumns.COLUMN_NAME_FROM, tube.from);
		values.put(TubeDepartureColumns.COLUMN_NAME_LINE, tube.line);
		values.put(TubeDepartureColumns.COLUMN_NAME_LINE_CODE, tube.lineCode);
		values.put(TubeDepartureColumns.COLUMN_NAME_STATION, tube.station);
		values.put(TubeDepartureColumns.COLUMN_NAME_STATION_CODE, tube.stationCode);
		values.put(TubeDepartureColumns.COLUMN_NAME_UPDATED, timeStamp);

		// Insert the new row, returning the primary key value of the new row
		long newRowId = db.insert(TubeDepartureColumns.TABLE_NAME, null, values);
		
		Log.d(Utils.APPTAG, "inserted tube: " + newRowId);
		
		close();
	}

	/**
	 * Deletes every row matching both endpoints and their types, so duplicates of the same journey
	 * are removed together; the walking, cycling and arriving flags are not part of the match.
	 */
	public void deleteJourney(Journey journey) {
		// Define 'where' part of query.
		String selection = JourneyColumns.COLUMN_NAME_FROM + " = ? and " + JourneyColumns.COLUMN_NAME_FROM_TYPE + " = ? and "
							+ JourneyColumns.COLUMN_NAME_TO + " = ? and " + JourneyColumns.COLUMN_NAME_TO_TYPE + " = ?";
		// Specify arguments in placeholder order.
		String[] selectionArgs = { journey.from, journey.fromType, journey.to, journey.toType };
		
		// Issue SQL statement.
		int deletedRows = getWritableDatabase().delete(JourneyColumns.TABLE_NAME, selection, selectionArgs);

		Log.d(Utils.APPTAG, "deleted journey: " + deletedRows);
		
		close();
	}

	/**
	 * Matches on busFrom only, so all saved entries with that text are removed whatever their
	 * isLineName flag.
	 */
	public void deleteBusDeparture(BusDeparture bus) {
		// Define 'where' part of query.
		String selection = BusDepartureColumns.COLUMN_NAME_FROM + " = ?";
		// Specify arguments in placeholder order.
		String[] selectionArgs = { bus.from };
		
		// Issue SQL statement.
		int deletedRows = getWritableDatabase().delete(BusDepartureColumns.TABLE_NAME, selection, selectionArgs);

		Log.d(Utils.APPTAG, "deleted bus: " + deletedRows);
		
		close();
	}

	/**
	 * Matches on line and station codes rather than display names; every duplicate of the pair is
	 * removed.
	 */
	public void deleteTubeDeparture(TubeDeparture tube) {
		// Define 'where' part of query.
		String selection = TubeDepartureColumns.COLUMN_NAME_LINE_CODE + " = ? and " + TubeDepartureColumns.COLUMN_NAME_STATION_CODE + " = ?";
		// Specify arguments in placeholder order.
		String[] selectionArgs = { tube.lineCode, tube.stationCode };
		
		// Issue SQL statement.
		int deletedRows = getWritableDatabase().delete(TubeDepartureColumns.TABLE_NAME, selection, selectionArgs);

		Log.d(Utils.APPTAG, "deleted tube: " + deletedRows);
		
		close();
	}
}
