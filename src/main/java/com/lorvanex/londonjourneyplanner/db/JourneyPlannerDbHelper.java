package com.lorvanex.londonjourneyplanner.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvanex.londonjourneyplanner.R;
import com.lorvanex.londonjourneyplanner.logger.Log;
import com.lorvanex.londonjourneyplanner.model.BusDeparture;
import com.lorvanex.londonjourneyplanner.model.Journey;
import com.lorvanex.londonjourneyplanner.model.TubeDeparture;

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
		db.execSQL("CREATE TABLE journey" +
				" (_id INTEGER PRIMARY KEY,fromType TEXT,toType TEXT,journeyFrom TEXT,journeyTo TEXT,journeyFromId TEXT,journeyToId TEXT,leavingOrArriving INTEGER,walking INTEGER,cycling INTEGER,updated INTEGER )");
		db.execSQL("CREATE TABLE busDeparture" +
				" (_id INTEGER PRIMARY KEY,busFrom TEXT,isLineName INTEGER,updated INTEGER )");
		db.execSQL("CREATE TABLE tubeDeparture" +
				" (_id INTEGER PRIMARY KEY,tubeFrom TEXT,line TEXT,lineCode TEXT,station TEXT,stationCode TEXT,updated INTEGER )");
	}
	
	/**
	 * Every version change drops all tables and recreates them, so saved recent items are lost on
	 * upgrade; recentJourney is dropped too even though onCreate no longer creates it.
	 */
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade policy is to simply discard the data and start over
        db.execSQL("DROP TABLE IF EXISTS recentJourney");
        db.execSQL("DROP TABLE IF EXISTS journey");
        db.execSQL("DROP TABLE IF EXISTS busDeparture");
        db.execSQL("DROP TABLE IF EXISTS tubeDeparture");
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
			"_id",
		    "fromType",
		    "journeyFrom",
		    "toType",
		    "journeyTo",
		    "journeyFromId",
		    "journeyToId",
		    "leavingOrArriving",
		    "walking",
		    "cycling"
		};

		// How you want the results sorted in the resulting Cursor
		String sortOrder = "updated DESC";

		Cursor c = db.query(
		    "journey",  // The table to query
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
			journey.from = c.getString(c.getColumnIndexOrThrow("journeyFrom"));
			journey.fromType = c.getString(c.getColumnIndexOrThrow("fromType"));
			// Any stored value other than 1 reads back as false, including null columns, which
			// getInt returns as 0.
			journey.isArriving = (c.getInt(c.getColumnIndexOrThrow("leavingOrArriving")) == 1)?true:false;
			journey.showCycling = (c.getInt(c.getColumnIndexOrThrow("cycling")) == 1)?true:false;
            journey.showWalking = (c.getInt(c.getColumnIndexOrThrow("walking")) == 1)?true:false;

			journey.to = c.getString(c.getColumnIndexOrThrow("journeyTo"));
			journey.toType = c.getString(c.getColumnIndexOrThrow("toType"));
	
			// The single journeyFromId column is routed to one of three id fields by fromType; the
			// comparison uses the current resource string, so rows saved under a different
			// locale's string fall into the street branch. A null fromType throws here.
			if(journey.fromType.equals(mContext.getResources().getString(R.string.poi))) {
				journey.fromPoiID = c.getString(c.getColumnIndexOrThrow("journeyFromId"));
			}else if(journey.fromType.equals(mContext.getResources().getString(R.string.station_or_stop))) {
				journey.fromStopID = c.getString(c.getColumnIndexOrThrow("journeyFromId"));
			}else {
				// Anything that is neither a POI nor a station or stop is treated as a street.
				journey.fromStreetID = c.getString(c.getColumnIndexOrThrow("journeyFromId"));
			}
			
			// Same routing as the origin, driven by toType.
			if(journey.toType.equals(mContext.getResources().getString(R.string.poi))) {
				journey.toPoiID = c.getString(c.getColumnIndexOrThrow("journeyToId"));
			}else if(journey.toType.equals(mContext.getResources().getString(R.string.station_or_stop))) {
				journey.toStopID = c.getString(c.getColumnIndexOrThrow("journeyToId"));
			}else {
				journey.toStreetID = c.getString(c.getColumnIndexOrThrow("journeyToId"));
			}
			
			journeys.add(journey);
		}
		c.close();
        
		// Closing the helper here means the returned list must not depend on the database staying
		// open.
		close();

		Log.d("MyLondonJourneyPlanner", "Selected journeys = " + journeys.size());
		
		return journeys;
    }
    
    public List<BusDeparture> queryRecentBuses() {

		List<BusDeparture> buses = new ArrayList<BusDeparture>();

		SQLiteDatabase db = getReadableDatabase();

		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection = {
			"_id",
		    "busFrom",
		    "isLineName"
		};

		// How you want the results sorted in the resulting Cursor
		String sortOrder = "updated DESC";

		Cursor c = db.query(
		    "busDeparture",  // The table to query
		    projection,               // The columns to return
		    null,                     // The columns for the WHERE clause
		    null,                     // The values for the WHERE clause
		    null,                     // don't group the rows
		    null,                     // don't filter by row groups
		    sortOrder 				  // The sort order
		    );

		for(boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()) {
			BusDeparture bus = new BusDeparture();
			bus.from = c.getString(c.getColumnIndexOrThrow("busFrom"));
			bus.isLineName = (c.getInt(c.getColumnIndexOrThrow("isLineName")) == 1)?true:false;

			buses.add(bus);
		}
		c.close();
        
		close();

		Log.d("MyLondonJourneyPlanner", "Selected bus departures = " + buses.size());
		
		return buses;
    }
    
    public List<TubeDeparture> queryRecentTubes() {

		List<TubeDeparture> tubes = new ArrayList<TubeDeparture>();

		SQLiteDatabase db = getReadableDatabase();

		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection = {
			"_id",
		    "tubeFrom",
		    "line",
		    "lineCode",
		    "station",
		    "stationCode"
		};

		// How you want the results sorted in the resulting Cursor
		String sortOrder = "updated DESC";

		Cursor c = db.query(
		    "tubeDeparture",  // The table to query
		    projection,               // The columns to return
		    null,                     // The columns for the WHERE clause
		    null,                     // The values for the WHERE clause
		    null,                     // don't group the rows
		    null,                     // don't filter by row groups
		    sortOrder 				  // The sort order
		    );

		for(boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()) {
			TubeDeparture tube = new TubeDeparture();
			tube.from = c.getString(c.getColumnIndexOrThrow("tubeFrom"));
			tube.line = c.getString(c.getColumnIndexOrThrow("line"));
			tube.lineCode = c.getString(c.getColumnIndexOrThrow("lineCode"));
			tube.station = c.getString(c.getColumnIndexOrThrow("station"));
			tube.stationCode = c.getString(c.getColumnIndexOrThrow("stationCode"));

			tubes.add(tube);
		}
		c.close();
        
		close();

		Log.d("MyLondonJourneyPlanner", "Selected tube departures = " + tubes.size());
		
		return tubes;
	}
	
	

	public void insertJourney(Journey journey) {

		// Gets the data repository in write mode
		SQLiteDatabase db = getWritableDatabase();

		// Stored as whole seconds since the epoch; only ordering matters, since queries sort on
		// this column descending.
		long timeStamp = Calendar.getInstance().getTime().getTime() / 1000;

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
		values.put("fromType", journey.fromType);
		values.put("journeyFrom", journey.from);
		values.put("toType", journey.toType);
		values.put("journeyTo", journey.to);
		values.put("journeyFromId", fromId);
		values.put("journeyToId", toId);
		values.put("leavingOrArriving", (journey.isArriving)?1:0);
		values.put("walking", (journey.showWalking)?1:0);
		values.put("cycling", (journey.showCycling)?1:0);
		values.put("updated", timeStamp);

		// Insert the new row, returning the primary key value of the new row
		long newRowId = db.insert("journey", null, values);
		
		Log.d("MyLondonJourneyPlanner", "inserted journey: " + newRowId);
		
		close();
	}

	public void insertBusDeparture(BusDeparture bus) {

		// Gets the data repository in write mode
		SQLiteDatabase db = getWritableDatabase();

		long timeStamp = Calendar.getInstance().getTime().getTime() / 1000;

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put("busFrom", bus.from);
		values.put("isLineName", (bus.isLineName)?1:0);
		values.put("updated", timeStamp);

		// Insert the new row, returning the primary key value of the new row
		long newRowId = db.insert("busDeparture", null, values);
		
		Log.d("MyLondonJourneyPlanner", "inserted bus: " + newRowId);
		
		close();
	}

	public void insertTubeDeparture(TubeDeparture tube) {

		// Gets the data repository in write mode
		SQLiteDatabase db = getWritableDatabase();

		long timeStamp = Calendar.getInstance().getTime().getTime() / 1000;

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put("tubeFrom", tube.from);
		values.put("line", tube.line);
		values.put("lineCode", tube.lineCode);
		values.put("station", tube.station);
		values.put("stationCode", tube.stationCode);
		values.put("updated", timeStamp);

		// Insert the new row, returning the primary key value of the new row
		long newRowId = db.insert("tubeDeparture", null, values);
		
		Log.d("MyLondonJourneyPlanner", "inserted tube: " + newRowId);
		
		close();
	}

	/**
	 * Deletes every row matching both endpoints and their types, so duplicates of the same journey
	 * are removed together; the walking, cycling and arriving flags are not part of the match.
	 */
	public void deleteJourney(Journey journey) {
		// Define 'where' part of query.
		String selection = "journeyFrom = ? and fromType = ? and "
							+ "journeyTo = ? and toType = ?";
		// Specify arguments in placeholder order.
		String[] selectionArgs = { journey.from, journey.fromType, journey.to, journey.toType };
		
		// Issue SQL statement.
		int deletedRows = getWritableDatabase().delete("journey", selection, selectionArgs);

		Log.d("MyLondonJourneyPlanner", "deleted journey: " + deletedRows);
		
		close();
	}

	/**
	 * Matches on busFrom only, so all saved entries with that text are removed whatever their
	 * isLineName flag.
	 */
	public void deleteBusDeparture(BusDeparture bus) {
		// Define 'where' part of query.
		String selection = "busFrom = ?";
		// Specify arguments in placeholder order.
		String[] selectionArgs = { bus.from };
		
		// Issue SQL statement.
		int deletedRows = getWritableDatabase().delete("busDeparture", selection, selectionArgs);

		Log.d("MyLondonJourneyPlanner", "deleted bus: " + deletedRows);
		
		close();
	}

	/**
	 * Matches on line and station codes rather than display names; every duplicate of the pair is
	 * removed.
	 */
	public void deleteTubeDeparture(TubeDeparture tube) {
		// Define 'where' part of query.
		String selection = "lineCode = ? and stationCode = ?";
		// Specify arguments in placeholder order.
		String[] selectionArgs = { tube.lineCode, tube.stationCode };
		
		// Issue SQL statement.
		int deletedRows = getWritableDatabase().delete("tubeDeparture", selection, selectionArgs);

		Log.d("MyLondonJourneyPlanner", "deleted tube: " + deletedRows);
		
		close();
	}
}
