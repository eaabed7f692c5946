/*
 * Stores posts, taxonomy terms and quiz questions from JSON into three SQLite tables and reads
 * them back as JSON arrays. Each save method first counts rows with the same id. If there are none
 * it inserts a new row, otherwise it updates that row. The JSON arrays are stored as their text,
 * such as [5,15], and the read methods match ids inside that text with LIKE. Every read passes its
 * cursor to cur2Json, which turns each row into an object of column-name-to-string pairs. Both
 * creating and upgrading the database run createTables, which drops and rebuilds all three tables.
 */
package com.obroren.currentaffairs.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper {

    private Context context;

    public DBHelper(Context context) {
		// Database file name and schema version 2. Any change to this version makes onUpgrade
		// rebuild every table, which throws away all stored rows.
		super(context, "ww_db" , null, 2);
        this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
			createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades don't migrate anything. createTables drops each table first, so after an
        // upgrade the tables exist again but are empty.
        createTables(db);
	}


	public void createTables(SQLiteDatabase db) {

		// Dropping first lets createTables run on a database that already has the table, without
		// failing on CREATE.
		db.execSQL("DROP TABLE IF EXISTS `current_affairs`;");
		// post_id is UNIQUE, so each post has at most one row. The list columns hold JSON array
		// text, and date_gmt holds the timestamp with its T replaced by a space.
		String pageTable = "CREATE TABLE `current_affairs` (" +
				"`post_id` INTEGER UNIQUE, " +
				"`date_gmt` DATETIME," +
                "`slug` TEXT," +
                "`title` TEXT, " +
                "`content` TEXT, " +
                "`excerpt` TEXT," +
                "`ca_blog_catgeory` TEXT," +
                "`ca_blog_months` TEXT, " +
                "`tags` TEXT," +
                "`image` TEXT" +
				");";
		db.execSQL(pageTable);

        db.execSQL("DROP TABLE IF EXISTS `taxonomies`;");
        // Holds the terms of every kind in one table, told apart by the taxonomy column. tax_id is
        // UNIQUE, and parent and count have INTEGER affinity, so numeric text stored there becomes
        // an integer.
        String catTable = "CREATE TABLE `taxonomies` (" +
                "`tax_id` INTEGER UNIQUE," +
                "`parent` INTEGER, " +
                "`name` TEXT," +
                "`slug` TEXT, " +
                "`description` TEXT, " +
                "`taxonomy` TEXT," +
                "`count` INTEGER" +
                ");";
        db.execSQL(catTable);

        db.execSQL("DROP TABLE IF EXISTS `questions`;");
        // answers holds a JSON object keyed A to D. correct_answer and question hold the first
        // entry of their meta field arrays.
        String qnsTable = "CREATE TABLE `questions` (" +
                "`post_id` INTEGER UNIQUE, " +
                "`date_gmt` DATETIME," +
                "`slug` TEXT," +
                "`title` TEXT, " +
                "`categories` TEXT, " +
                "`tags` TEXT," +
                "`quiz` TEXT, " +
                "`hindi_quiz` TEXT," +
                "`explanation` TEXT, " +
                "`answers` TEXT," +
                "`correct_answer` TEXT," +
                "`question` TEXT " +
                ");";
        db.execSQL(qnsTable);
	}

	@Override
	protected void finalize() throws Throwable {
        // Closes the helper's open database when the object is garbage collected.
        this.close();
		super.finalize();
	}
	
	/**
	 * Basically to delete all entries of the certain table 
	 */
	public void clearTable(String table) {
		SQLiteDatabase sql_wdb = this.getWritableDatabase();
		// The table name is joined into the SQL unquoted, so the caller must pass a real table
		// name. All rows are deleted and the schema is kept.
		sql_wdb.execSQL("DELETE FROM "+ table);
	}

	/**
	 * Upserts one post. It needs the keys id, date_gmt, slug, the title, content and excerpt
	 * objects with their rendered fields, and the arrays ca_blog_catgeory, ca_blog_months and
	 * tags. featured_thumb_url is optional. A missing required key throws before execute, so
	 * nothing is written, and the caller gets no error.
	 */
	public void saveCurrentAffairsPost(JSONObject current_affairs_post) {
		try {
	        SQLiteDatabase sql_rdb = this.getReadableDatabase();
            // getInt yields an integer, so the id string holds only digits and maybe a minus sign
            // before it is joined into the lookup SQL.
            String post_id = Integer.toString(current_affairs_post.getInt("id"));
            Cursor qry = sql_rdb.rawQuery("Select * from current_affairs WHERE post_id="+post_id, null);
            qry.moveToFirst();
            // Because post_id is UNIQUE, this is 0 for a new post and 1 for an existing one.
            int count = qry.getCount();
            qry.close();
			SQLiteDatabase sql_wdb = this.getWritableDatabase();
			SQLiteStatement insertStmt;
			/*insert new posts, update existing ones*/
            if (count <= 0) {
                insertStmt = sql_wdb.compileStatement("INSERT INTO current_affairs (" +
                        "`post_id`, " +
                        "`date_gmt`, " +
                        "`slug`, " +
                        "`title`, " +
                        " `content`," +
                        " `excerpt`," +
                        " `ca_blog_catgeory`," +
                        " `ca_blog_months`, " +
                        " `tags`," +
                        "`image`" +
                        ")" +
                        "VALUES(?,?,?,?,?,?,?,?,?,?)");
                // An empty string stands in for a missing thumbnail because bindString does not
                // accept null.
                String thumbUrl = "";
                if(current_affairs_post.has("featured_thumb_url")){
                    thumbUrl = current_affairs_post.getString("featured_thumb_url");
                }
                insertStmt.bindString(1, post_id);
                // The T in the ISO timestamp becomes a space, giving the same layout that
                // getCurrentAffairs builds for its date bounds.
                insertStmt.bindString(2, current_affairs_post.getString("date_gmt").replace("T", " "));
                insertStmt.bindString(3, current_affairs_post.getString("slug"));
                insertStmt.bindString(4, current_affairs_post.getJSONObject("title").getString("rendered"));
                insertStmt.bindString(5, current_affairs_post.getJSONObject("content").getString("rendered"));

                insertStmt.bindString(6, current_affairs_post.getJSONObject("excerpt").getString("rendered"));
                // The array is stored as its JSON text, for example [5,15]. This is the form that
                // the LIKE match in getCurrentAffairs expects.
                insertStmt.bindString(7, current_affairs_post.getJSONArray("ca_blog_catgeory").toString());
                insertStmt.bindString(8, current_affairs_post.getJSONArray("ca_blog_months").toString());
                insertStmt.bindString(9, current_affairs_post.getJSONArray("tags").toString());
                insertStmt.bindString(10, thumbUrl);
                insertStmt.execute();
            } else {
                // The post id is bound last, as the tenth parameter, to fill the WHERE clause. The
                // other nine columns are bound in SET order.
                insertStmt = sql_wdb.compileStatement("UPDATE current_affairs set" +
                        "`date_gmt`=?, " +
                        "`slug`=?, " +
                        "`title`=?, " +
                        " `content`=?," +
                        " `excerpt`=?," +
                        " `ca_blog_catgeory`=?," +
                        " `ca_blog_months`=?, " +
                        " `tags`=?, " +
                        "`image`=? " +
                        " WHERE post_id=?");

                insertStmt.bindString(1, current_affairs_post.getString("date_gmt").replace("T", " "));
                insertStmt.bindString(2, current_affairs_post.getString("slug"));
                insertStmt.bindString(3, current_affairs_post.getJSONObject("title").getString("rendered"));
                insertStmt.bindString(4, current_affairs_post.getJSONObject("content").getString("rendered"));
                insertStmt.bindString(5, current_affairs_post.getJSONObject("excerpt").getString("rendered"));
                insertStmt.bindString(6, current_affairs_post.getJSONArray("ca_blog_catgeory").toString());
                insertStmt.bindString(7, current_affairs_post.getJSONArray("ca_blog_months").toString());
                insertStmt.bindString(8, current_affairs_post.getJSONArray("tags").toString());
                insertStmt.bindString(9, current_affairs_post.has("featured_thumb_url")
                        ? current_affairs_post.getString("featured_thumb_url") : "");
                insertStmt.bindString(10, post_id);
                insertStmt.execute();
            }
			// The database is closed after each save. The next getReadableDatabase or
			// getWritableDatabase call reopens it.
			sql_wdb.close();

		} catch (Exception e) {
			// Any JSON or SQL failure is only printed, so a failed save looks the same to the
			// caller as a successful one.
			e.printStackTrace();
		}
	}

    /**
     * Upserts one question, with the same lookup-then-insert-or-update flow as
     * saveCurrentAffairsPost. It also reads post-meta-fields, whose answer_A to answer_D,
     * correct_answer and question arrays must each have at least one entry. Otherwise getString(0)
     * throws and nothing is saved.
     */
    public void saveQuestionPost(JSONObject question_post){
        try {
            SQLiteDatabase sql_rdb = this.getReadableDatabase();
            String post_id = Integer.toString(question_post.getInt("id"));
            Cursor qry = sql_rdb.rawQuery("Select * from questions WHERE post_id="+post_id, null);
            qry.moveToFirst();
            int count = qry.getCount();
            qry.close();
            SQLiteDatabase sql_wdb = this.getWritableDatabase();

            SQLiteStatement insertStmt;
            // The answers object is built before the branch because both the insert and the update
            // store it. For example, answer_A ["x"] becomes {"A":"x",...}.
            JSONObject answers = new JSONObject();
            answers.put("A",question_post.getJSONObject("post-meta-fields").getJSONArray("answer_A").getString(0));
            answers.put("B",question_post.getJSONObject("post-meta-fields").getJSONArray("answer_B").getString(0));
            answers.put("C",question_post.getJSONObject("post-meta-fields").getJSONArray("answer_C").getString(0));
            answers.put("D",question_post.getJSONObject("post-meta-fields").getJSONArray("answer_D").getString(0));
            if (count <= 0) {
                ContentValues values = new ContentValues();
                values.put("post_id", post_id);
                values.put("date_gmt", question_post.getString("date_gmt").replace("T", " "));
                values.put("slug", question_post.getString("slug"));
                values.put("title", question_post.getJSONObject("title").getString("rendered"));
                values.put("categories", question_post.getJSONArray("categories").toString());
                values.put("tags", question_post.getJSONArray("tags").toString());
                values.put("quiz", question_post.getJSONArray("quiz").toString());
                values.put("hindi_quiz", question_post.getJSONArray("hindi_quiz").toString());
                values.put("explanation", question_post.getJSONObject("content").getString("rendered"));
                values.put("answers", answers.toString());
                values.put("correct_answer", question_post.getJSONObject("post-meta-fields").getJSONArray("correct_answer").getString(0));
                values.put("question", question_post.getJSONObject("post-meta-fields").getJSONArray("question").getString(0));
                // insert returns the new row id, or -1 on failure. The result is only logged.
                long id = sql_wdb.insert("questions", null, values);
                Log.d("DBHelper", "Saved " + id);
            } else {
                insertStmt = sql_wdb.compileStatement("UPDATE questions set" +
                        "`date_gmt`=?, " +
                        "`slug`=?, " +
                        "`title`=?, " +
                        "`categories`=?, " +
                        "`tags`=?, " +
                        "`quiz`=?, " +
                        "`hindi_quiz`=?, " +
                        "`explanation`=?, " +
                        "`answers`=?," +
                        "`correct_answer`=?, " +
                        "`question`=? " +
                        " WHERE post_id=?");

                insertStmt.bindString(1, question_post.getString("date_gmt").replace("T", " "));
                insertStmt.bindString(2, question_post.getString("slug"));
                insertStmt.bindString(3, question_post.getJSONObject("title").getString("rendered"));
                insertStmt.bindString(4, question_post.getJSONArray("categories").toString());
                insertStmt.bindString(5, question_post.getJSONArray("tags").toString());
                insertStmt.bindString(6, question_post.getJSONArray("quiz").toString());
                insertStmt.bindString(7, question_post.getJSONArray("hindi_quiz").toString());
                insertStmt.bindString(8, question_post.getJSONObject("content").getString("rendered"));
                insertStmt.bindString(9, answers.toString());
                insertStmt.bindString(10, question_post.getJSONObject("post-meta-fields").getJSONArray("correct_answer").getString(0));
                insertStmt.bindString(11, question_post.getJSONObject("post-meta-fields").getJSONArray("question").getString(0));
                insertStmt.bindString(12, post_id);
                insertStmt.execute();
            }
            sql_wdb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts one taxonomy term by its id. parent and count are read with getString, so a JSON
     * number such as 7 is bound as the text "7", and the INTEGER columns store it as a number.
     */
    public void saveTaxonomy(JSONObject taxonomy){
        try {
            SQLiteDatabase sql_rdb = this.getReadableDatabase();
            String tax_id = Integer.toString(taxonomy.getInt("id"));
            Cursor qry = sql_rdb.rawQuery("Select * from taxonomies WHERE tax_id="+tax_id, null);
            qry.moveToFirst();
            int count = qry.getCount();
            qry.close();
            SQLiteDatabase sql_wdb = this.getWritableDatabase();

            SQLiteStatement insertStmt;
            if (count <= 0) {
                ContentValues values = new ContentValues();
                values.put("tax_id", tax_id);
                values.put("parent", taxonomy.getString("parent"));
                values.put("name", taxonomy.getString("name"));
                values.put("slug", taxonomy.getString("slug"));
                values.put("description", taxonomy.getString("description"));
                values.put("taxonomy", taxonomy.getString("taxonomy"));
                values.put("count", taxonomy.getString("count"));
                long id = sql_wdb.insert("taxonomies", null, values);
                Log.d("DBHelper", id+" Saved "+taxonomy.getString("name"));
            } else {
                insertStmt = sql_wdb.compileStatement("UPDATE taxonomies set" +
                        "`parent`=?, " +
                        "`name`=?, " +
                        "`slug`=?, " +
                        "`description`=?, " +
                        "`taxonomy`=?," +
                        "`count`=? " +
                        " WHERE tax_id=?");

                insertStmt.bindString(1, taxonomy.getString("parent"));
                insertStmt.bindString(2, taxonomy.getString("name"));
                insertStmt.bindString(3, taxonomy.getString("slug"));
                insertStmt.bindString(4, taxonomy.getString("description"));
                insertStmt.bindString(5, taxonomy.getString("taxonomy"));
                insertStmt.bindString(6, taxonomy.getString("count"));
                insertStmt.bindString(7, tax_id);
                insertStmt.execute();
                Log.d("DBHelper", "Just updating "+taxonomy.getString("name"));
            }
            sql_wdb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Returns up to 50 posts, newest date_gmt first. A non-null date wins over category and
	 * selects a range of days. Otherwise a category above zero filters by category, and failing
	 * both the latest posts are returned. The result is an empty array when no row matches.
	 */
	public JSONArray getCurrentAffairs(Integer date, Integer category){

        JSONArray posts = new JSONArray();
		SQLiteDatabase sql_rdb = this.getReadableDatabase();
		Cursor cursor;
        Calendar.getInstance().getTime();
        if(date != null){
            // The range runs from 00:00:00 on the start string to before 23:59:59 on the end
            // string, and both bounds are compared as text against date_gmt.
            String start_date = Utils.isoDate(date, false)+" 00:00:00";
            String end_date = Utils.isoDate(date, true)+" 23:59:59";
            String qry = "Select * from current_affairs WHERE date_gmt>='"+start_date+"' AND date_gmt<'"+end_date+"' order by date_gmt DESC LIMIT 50";
            Log.d("DBHelper", qry);
            cursor = sql_rdb.rawQuery(qry, null);
        } else if(category != null && category > 0){
            // Matches rows whose stored category list, such as [5,15], holds the id as one entry.
            String qry = "Select * from current_affairs WHERE ','||trim(ca_blog_catgeory,'[]')||',' LIKE ? " +
                    " order by date_gmt DESC LIMIT 50";
            Log.d("DBHelper", qry);
            // Example: for category 5, the stored [5,15] trims to 5,15, which is wrapped as ,5,15,
            // and matches %,5,%. Category 1 gives %,1,%, which does not match ,15,.
            cursor = sql_rdb.rawQuery(qry, new String[]{"%,"+Integer.toString(category)+",%"});
        } else {
            // WHERE 1 is always true, so this branch only sorts and limits.
            String qry = "Select * from current_affairs WHERE 1 "+
            " order by date_gmt DESC LIMIT 50";
            Log.d("DBHelper", qry);
            cursor = sql_rdb.rawQuery(qry, null);
        }


        // On an empty cursor, posts stays the empty array created at the top.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            cursor.moveToFirst();
            posts = cur2Json(cursor);
        }
        Log.d("CA_DBHelper", posts.length()+" posts");
        cursor.close();
        sql_rdb.close();
		return posts;
	}

	/**
	 * Walks the cursor from its first row and turns each row into an object keyed by column name.
	 * Every value is read with getString, so numbers come back as strings. A SQL NULL gives null,
	 * and org.json's put with a null value leaves that key out. The cursor is closed here, so
	 * callers can't reuse it afterwards.
	 */
	public JSONArray cur2Json(Cursor cursor) {
		JSONArray resultSet = new JSONArray();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int totalColumn = cursor.getColumnCount();
			JSONObject rowObject = new JSONObject();
			for (int i = 0; i < totalColumn; i++) {
				if (cursor.getColumnName(i) != null) {
					try {
						rowObject.put(cursor.getColumnName(i),cursor.getString(i));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
			resultSet.put(rowObject);
			cursor.moveToNext();
		}
		cursor.close();
		return resultSet;
	}


    /**
     * Returns the terms of the ca_blog_catgeory kind, largest count first. Because count has
     * INTEGER affinity, the sort is numeric rather than textual.
     */
    public JSONArray getCACats(){
        JSONArray cats = new JSONArray();
        SQLiteDatabase sql_rdb = this.getReadableDatabase();
        String qry = "Select * from taxonomies WHERE taxonomy='ca_blog_catgeory' ORDER BY count DESC";
        Log.d("DBHelper", qry);
        Cursor cursor = sql_rdb.rawQuery(qry, null);
        cats = cur2Json(cursor);
        return cats;
    }

    /**
     * Returns the terms of the given kind that have the given parent, newest tax_id first. The
     * kind is bound as a parameter, and the int parent is joined into the SQL.
     */
    public JSONArray getQuizCats(String tax, int parent){
        SQLiteDatabase sql_rdb = this.getReadableDatabase();
        JSONArray cats = new JSONArray();
        String qry = "Select * from taxonomies WHERE taxonomy=? AND parent="+Integer.toString(parent);
        qry += " ORDER BY tax_id DESC";
        Log.d("DBHelper", qry);
        Cursor cursor = sql_rdb.rawQuery(qry, new String[]{tax});
        cats = cur2Json(cursor);
        return cats;
    }

    /**
     * type is inserted as a column name, so it has to be a list column of questions, such as
     * categories or tags, whose entries are matched whole.
     */
    public JSONArray getQns(String type, int cat_id){
        SQLiteDatabase sql_rdb = this.getReadableDatabase();
        JSONArray qns = new JSONArray();
        // Example: with type categories and cat_id 12, a stored [3,12] becomes ,3,12, and matches
        // %,12,%. A stored [112] becomes ,112, and does not.
        String qry = "Select * from questions WHERE ','||trim("+type+",'[]')||',' LIKE ?";
        qry += " ORDER BY post_id ASC";
        Log.d("DBHelper", qry);
        Cursor cursor = sql_rdb.rawQuery(qry, new String[]{"%,"+Integer.toString(cat_id)+",%"});
        qns = cur2Json(cursor);
        return qns;
    }

    /**
     * Looks up the taxonomies row with this tax_id and returns it as an object of string values,
     * or null when no row exists.
     */
    public JSONObject getQuiz(int q_id){
        SQLiteDatabase sql_rdb = this.getReadableDatabase();
        JSONObject quiz = null;
        String qry = "Select * from taxonomies WHERE tax_id="+Integer.toString(q_id);
        Log.d("DBHelper", qry);
        Cursor cursor = sql_rdb.rawQuery(qry, null);
        Log.d("CA_DBHelper", Integer.toString(cursor.getCount()));
        JSONArray quizes = cur2Json(cursor);
        if(quizes.length() > 0){
            try {
                quiz = quizes.getJSONObject(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  quiz;
    }
}
