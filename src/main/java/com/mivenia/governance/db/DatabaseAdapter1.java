package com.mivenia.governance.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivenia.governance.R;

import java.util.ArrayList;
import java.util.Scanner;

/**
 * Reads the answer checklists from the local database, which res/raw/answers.sql creates and
 * fills. Each answer row belongs to a question and to the Yes list, the No list, or the single
 * list ("All") of a question without Yes/No, and keeps one id in both languages.
 */
public class DatabaseAdapter1 {
    private static final String DATABASE_NAME = "governance.db";
    private static final int DATABASE_VERSION = 1;

    private final DatabaseHelper helper;
    private SQLiteDatabase db;

    public DatabaseAdapter1(Context context) {
        helper = new DatabaseHelper(context);
    }

    public void open() {
        db = helper.getReadableDatabase();
    }

    public void close() {
        helper.close();
    }

    /** English answers shown after Yes. */
    public ArrayList<Question> getAnswerList(String question_number) {
        return getAnswers(question_number, "Yes", "answer_en");
    }

    /** Bengali answers shown after Yes. */
    public ArrayList<Question> getAnswerList1(String question_number) {
        return getAnswers(question_number, "Yes", "answer_bn");
    }

    /** English answers shown after No. */
    public ArrayList<Question> getAnswerList2(String question_number) {
        return getAnswers(question_number, "No", "answer_en");
    }

    /** Bengali answers shown after No. */
    public ArrayList<Question> getAnswerList3(String question_number) {
        return getAnswers(question_number, "No", "answer_bn");
    }

    /** English answers of a question without Yes/No. */
    public ArrayList<Question> getAnswerList4(String question_number) {
        return getAnswers(question_number, "All", "answer_en");
    }

    /** Bengali answers of a question without Yes/No. */
    public ArrayList<Question> getAnswerList5(String question_number) {
        return getAnswers(question_number, "All", "answer_bn");
    }

    private ArrayList<Question> getAnswers(String question_number, String answer_type, String column) {
        ArrayList<Question> questions = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT answer_id, " + column + " FROM answer"
                + " WHERE question_id = ? AND answer_type = ? ORDER BY answer_id",
                new String[]{question_number, answer_type});
        while (cursor.moveToNext()) {
            questions.add(new Question(cursor.getInt(0), cursor.getString(1)));
        }
        cursor.close();
        return questions;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private final Context context;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        /** Runs each statement of res/raw/answers.sql; every statement ends a line with ';'. */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.answers), "UTF-8");
            String script = scanner.useDelimiter("\\A").next();
            scanner.close();
            for (String statement : script.split(";\\s*\n")) {
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
