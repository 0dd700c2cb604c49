/*
 * Defines the SQLite schema for journeys, bus departures and tube departures. Each nested class
 * names a table and its columns, and the package-private SQL strings build the CREATE TABLE and
 * DROP TABLE statements from those same constants, so renaming a constant changes both the schema
 * and any code that reads the column. Only classes in the db package can see the SQL strings.
 */
package com.lorvanex.londonjourneyplanner.db;

import android.provider.BaseColumns;

public final class JourneyPlannerContract {
	// Data type strings
	private static final String TEXT_TYPE = " TEXT";
	/**
	 * Each type string starts with a space so it can be appended straight after a column name,
	 * giving for example "walking INTEGER".
	 */
	private static final String INTEGER_TYPE = " INTEGER";
	/**
	 * No space follows the comma, which SQLite accepts.
	 */
	private static final String COMMA_SEP = ",";

	// Table and column names
	public static abstract class JourneyColumns implements BaseColumns {
		/**
		 * BaseColumns adds the _ID column, which each CREATE statement declares as INTEGER PRIMARY
		 * KEY, making it an alias of SQLite's rowid.
		 */
		public static final String TABLE_NAME = "journey";
		public static final String COLUMN_NAME_FROM_TYPE = "fromType";
		public static final String COLUMN_NAME_TO_TYPE = "toType";
		public static final String COLUMN_NAME_FROM = "journeyFrom";
		public static final String COLUMN_NAME_TO = "journeyTo";
		public static final String COLUMN_NAME_FROM_ID = "journeyFromId";
		public static final String COLUMN_NAME_TO_ID = "journeyToId";
		public static final String COLUMN_NAME_LEAVING_ARRIVING = "leavingOrArriving";
		public static final String COLUMN_NAME_WALKING = "walking";
		public static final String COLUMN_NAME_CYCLING = "cycling";
		/**
		 * All three tables have a column named updated, declared INTEGER.
		 */
		public static final String COLUMN_NAME_UPDATED = "updated";
	}

	public static abstract class BusDepartureColumns implements BaseColumns {
		public static final String TABLE_NAME = "busDeparture";
		public static final String COLUMN_NAME_FROM = "busFrom";
		public static final String COLUMN_NAME_IS_LINE_NAME = "isLineName";
		public static final String COLUMN_NAME_UPDATED = "updated";
	}

	public static abstract class TubeDepartureColumns implements BaseColumns {
		public static final String TABLE_NAME = "tubeDeparture";
		public static final String COLUMN_NAME_FROM = "tubeFrom";
		public static final String COLUMN_NAME_LINE = "line";
		public static final String COLUMN_NAME_LINE_CODE = "lineCode";
		public static final String COLUMN_NAME_STATION = "station";
		public static final String COLUMN_NAME_STATION_CODE = "stationCode";
		public static final String COLUMN_NAME_UPDATED = "updated";
	}

	// SQL to create and delete tables
	static final String SQL_CREATE_JOURNEYS =
			"CREATE TABLE " + JourneyColumns.TABLE_NAME + " (" +
					JourneyColumns._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
					JourneyColumns.COLUMN_NAME_FROM_TYPE + TEXT_TYPE + COMMA_SEP +
					JourneyColumns.COLUMN_NAME_TO_TYPE + TEXT_TYPE + COMMA_SEP +
					JourneyColumns.COLUMN_NAME_FROM + TEXT_TYPE + COMMA_SEP +
					JourneyColumns.COLUMN_NAME_TO + TEXT_TYPE + COMMA_SEP +
					JourneyColumns.COLUMN_NAME_FROM_ID + TEXT_TYPE + COMMA_SEP +
					JourneyColumns.COLUMN_NAME_TO_ID + TEXT_TYPE + COMMA_SEP +
					JourneyColumns.COLUMN_NAME_LEAVING_ARRIVING + INTEGER_TYPE + COMMA_SEP +
					JourneyColumns.COLUMN_NAME_WALKING + INTEGER_TYPE + COMMA_SEP +
					JourneyColumns.COLUMN_NAME_CYCLING + INTEGER_TYPE + COMMA_SEP +
					JourneyColumns.COLUMN_NAME_UPDATED + INTEGER_TYPE +
					" )";

	/**
	 * IF EXISTS lets the drop run even on a database where the table was never created.
	 */
	static final String SQL_DELETE_JOURNEYS =
			"DROP TABLE IF EXISTS " + JourneyColumns.TABLE_NAME;

	/**
	 * Uses the same pattern for the recentJourney table, named here by a string literal.
	 */
	static final String SQL_DELETE_RECENT_JOURNEYS =
			"DROP TABLE IF EXISTS recentJourney";

	/**
	 * Expands to "CREATE TABLE busDeparture (_id INTEGER PRIMARY KEY,busFrom TEXT,isLineName
	 * INTEGER,updated INTEGER )".
	 */
	static final String SQL_CREATE_BUS_DEPARTURES =
			"CREATE TABLE " + BusDepartureColumns.TABLE_NAME + " (" +
					BusDepartureColumns._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
					BusDepartureColumns.COLUMN_NAME_FROM + TEXT_TYPE + COMMA_SEP +
					BusDepartureColumns.COLUMN_NAME_IS_LINE_NAME + INTEGER_TYPE + COMMA_SEP +
					BusDepartureColumns.COLUMN_NAME_UPDATED + INTEGER_TYPE +
					" )";

	static final String SQL_DELETE_BUS_DEPARTURES =
			"DROP TABLE IF EXISTS " + BusDepartureColumns.TABLE_NAME;

	/**
	 * Seven columns: the _id key, five TEXT columns (tubeFrom, line, lineCode, station,
	 * stationCode) and updated as INTEGER.
	 */
	static final String SQL_CREATE_TUBE_DEPARTURES =
			"CREATE TABLE " + TubeDepartureColumns.TABLE_NAME + " (" +
					TubeDepartureColumns._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
					TubeDepartureColumns.COLUMN_NAME_FROM + TEXT_TYPE + COMMA_SEP +
					TubeDepartureColumns.COLUMN_NAME_LINE + TEXT_TYPE + COMMA_SEP +
					TubeDepartureColumns.COLUMN_NAME_LINE_CODE + TEXT_TYPE + COMMA_SEP +
					TubeDepartureColumns.COLUMN_NAME_STATION + TEXT_TYPE + COMMA_SEP +
					TubeDepartureColumns.COLUMN_NAME_STATION_CODE + TEXT_TYPE + COMMA_SEP +
					TubeDepartureColumns.COLUMN_NAME_UPDATED + INTEGER_TYPE +
					" )";

	/**
	 * Running this drop and then the matching CREATE string rebuilds an empty table with this
	 * layout.
	 */
	static final String SQL_DELETE_TUBE_DEPARTURES =
			"DROP TABLE IF EXISTS " + TubeDepartureColumns.TABLE_NAME;
}
