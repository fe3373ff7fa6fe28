package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The shop cart kept on the phone: one row per product with its quantity, so the shop screens can
 * show how many articles the cart holds without asking the server.
 */
public class CartDatabase extends SQLiteOpenHelper {
    private static final String NAME = "cart.db";
    private SQLiteDatabase db;

    public CartDatabase(Context context) {
        super(context, NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cart (productid TEXT PRIMARY KEY, qty INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void createDatabase() throws IOException {
        getWritableDatabase();
    }

    public void openDatabase() throws SQLException {
        db = getWritableDatabase();
    }

    public void addToCart(String productId, int qty) {
        if (db == null) openDatabase();
        Cursor c = db.rawQuery("SELECT qty FROM cart WHERE productid = ?", new String[]{productId});
        int current = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        ContentValues values = new ContentValues();
        values.put("productid", productId);
        values.put("qty", current + qty);
        db.insertWithOnConflict("cart", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The number of articles in the cart (the sum of the quantities). */
    public int getCartCount() {
        if (db == null) openDatabase();
        Cursor c = db.rawQuery("SELECT COALESCE(SUM(qty), 0) FROM cart", null);
        int count = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return count;
    }
}
