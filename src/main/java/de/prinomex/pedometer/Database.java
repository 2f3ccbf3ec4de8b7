package de.prinomex.pedometer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.prinomex.pedometer.util.Util;

/**
 * Steps per day, one row per day keyed by the day's midnight in ms.
 * <p>
 * While a day runs, its row holds minus the step counter's value at the day's start, so row +
 * counter gives the day's steps. When the next day is inserted, the previous row gets the counter
 * added and so holds its day's steps. The row with date -1 keeps the counter value last seen.
 * <p>
 * One shared instance; every getInstance is paired with a close, and the database really closes
 * when the last user closes it.
 */
public class Database extends SQLiteOpenHelper {

    private static final String DB_NAME = "steps";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "steps";
    private static final long CURRENT_STEPS_DATE = -1;

    private static Database instance;
    private static int openCounter;

    private Database(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized Database getInstance(Context context) {
        if (instance == null) {
            instance = new Database(context.getApplicationContext());
        }
        openCounter++;
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (date INTEGER PRIMARY KEY, steps INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized void close() {
        openCounter--;
        if (openCounter <= 0) {
            openCounter = 0;
            super.close();
        }
    }

    /**
     * Starts the row of date with the counter value steps, unless the day already has a row. The
     * latest earlier day ends at this counter value, so its row becomes its step count.
     */
    public void insertNewDay(long date, int steps) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            if (getSteps(date) == Integer.MIN_VALUE) {
                db.execSQL("UPDATE " + TABLE + " SET steps = steps + ? WHERE date = "
                                + "(SELECT MAX(date) FROM " + TABLE + " WHERE date > 0 AND date < ?)",
                        new Object[]{steps, date});
                ContentValues values = new ContentValues();
                values.put("date", date);
                values.put("steps", -steps);
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds steps to the latest day's row. Used at shutdown, when the counter is about to restart
     * from 0: the steps counted so far move into the row.
     */
    public void addToLastEntry(int steps) {
        getWritableDatabase().execSQL("UPDATE " + TABLE + " SET steps = steps + ? WHERE date = "
                + "(SELECT MAX(date) FROM " + TABLE + " WHERE date > 0)", new Object[]{steps});
    }

    /**
     * The row of that day, or Integer.MIN_VALUE when the day has none.
     */
    public int getSteps(long date) {
        Cursor c = getReadableDatabase().query(TABLE, new String[]{"steps"}, "date = ?",
                new String[]{String.valueOf(date)}, null, null, null);
        int steps = c.moveToFirst() ? c.getInt(0) : Integer.MIN_VALUE;
        c.close();
        return steps;
    }

    /**
     * The counter value last saved, 0 if none was.
     */
    public int getCurrentSteps() {
        int steps = getSteps(CURRENT_STEPS_DATE);
        return steps == Integer.MIN_VALUE ? 0 : steps;
    }

    public void saveCurrentSteps(int steps) {
        ContentValues values = new ContentValues();
        values.put("date", CURRENT_STEPS_DATE);
        values.put("steps", steps);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Steps of all finished days before today.
     */
    public int getTotalWithoutToday() {
        return queryInt("SELECT SUM(steps) FROM " + TABLE + " WHERE steps > 0 AND date > 0 AND date < ?",
                String.valueOf(Util.getToday()));
    }

    /**
     * Number of days with a row, today included.
     */
    public int getDays() {
        return queryInt("SELECT COUNT(*) FROM " + TABLE + " WHERE date > 0");
    }

    private int queryInt(String sql, String... args) {
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        int value = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return value;
    }
}
