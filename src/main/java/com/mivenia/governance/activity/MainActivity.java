/*
 * Shows the eight question titles in the chosen language and opens the matching question screen,
 * passing on the factory, the language, the title, the one-based number and a path flag. Tapping a
 * row opens that question on the "single" path. The all button opens the question stored under
 * "ansnum" in the "Governance" preferences (1 if unset) on the "all" path. Both go through
 * openQuestion, which indexes SCREENS and the shown titles by the same position. This screen is
 * not finished when a question opens, so a question screen's CLEAR_TOP return brings back this
 * instance.
 */
package com.mivenia.governance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.mivenia.governance.R;

/**
 * Main screen: lists the eight questions, each opened on its own ("single"), and a button that
 * answers them all in order ("all") from the question saved under "ansnum".
 */
public class MainActivity extends AppCompatActivity {

    private Context context;
    private ListView lsQuestion;
    private Button btnAll;
    private String question, question_number;
    private String factory_name, language;
    private String[] questions;

    /**
     * QUESTIONS, QUESTIONS_BN and SCREENS are parallel: index i belongs to question i + 1. All
     * three must keep the same order and length of eight.
     */
    private static final String[] QUESTIONS = {"First Question", "Second Question", "Third Question",
            "Fourth Question", "Fifth Question", "Sixth Question", "Seventh Question", "Eighth Question"};
    private static final String[] QUESTIONS_BN = {"\u09aa\u09cd\u09b0\u09a5\u09ae \u09aa\u09cd\u09b0\u09b6\u09cd\u09a8",
            "\u09a6\u09cd\u09ac\u09bf\u09a4\u09c0\u09af\u09bc \u09aa\u09cd\u09b0\u09b6\u09cd\u09a8",
            "\u09a4\u09c3\u09a4\u09c0\u09af\u09bc \u09aa\u09cd\u09b0\u09b6\u09cd\u09a8",
            "\u099a\u09a4\u09c1\u09b0\u09cd\u09a5 \u09aa\u09cd\u09b0\u09b6\u09cd\u09a8",
            "\u09aa\u099e\u09cd\u099a\u09ae \u09aa\u09cd\u09b0\u09b6\u09cd\u09a8",
            "\u09b7\u09b7\u09cd\u09a0 \u09aa\u09cd\u09b0\u09b6\u09cd\u09a8",
            "\u09b8\u09aa\u09cd\u09a4\u09ae \u09aa\u09cd\u09b0\u09b6\u09cd\u09a8",
            "\u0985\u09b7\u09cd\u099f\u09ae \u09aa\u09cd\u09b0\u09b6\u09cd\u09a8"};
    private static final Class<?>[] SCREENS = {FirstQuestionActivity.class, SecondQuestionActivity.class,
            ThirdQuestionActivity.class, FourthQuestionActivity.class, FifthQuestionActivity.class,
            SixthQuestionActivity.class, SeventhQuestionActivity.class, EighthQuestionActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        Intent i = getIntent();
        question = i.getStringExtra("question");
        question_number = i.getStringExtra("question_number");
        factory_name = i.getStringExtra("factory_name");
        // Started without a language, as RegistrationActivity starts it, the screen is English
        // ("1"), and so are the question screens and About that it opens.
        language = i.getStringExtra("language");
        if (language == null) {
            language = "1";
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        lsQuestion = findViewById(R.id.lsQuestion);
        btnAll = findViewById(R.id.btnAll);

        // Only "2" selects the Bengali titles. "1", the default, and any other value show English.
        questions = "2".equals(language) ? QUESTIONS_BN : QUESTIONS;
        lsQuestion.setAdapter(new ArrayAdapter<String>(this, R.layout.drop_item, R.id.txName, questions));
        lsQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // ListView positions start at 0, so row 0 opens question 1 and row 4 opens
                // question 5.
                openQuestion(position + 1, "single");
            }
        });

        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each step of the "all" path stores the next question under "ansnum".
                openQuestion(getSharedPreferences("Governance", MODE_PRIVATE).getInt("ansnum", 1), "all");
            }
        });
    }

    /**
     * number must be 1 to 8 because it indexes both arrays at number - 1. For example, 5 opens
     * FifthQuestionActivity with "question_number" "5" and the fifth title of the current language
     * as its toolbar title.
     */
    private void openQuestion(int number, String question_path) {
        Intent intent = new Intent(context, SCREENS[number - 1]);
        intent.putExtra("question", questions[number - 1]);
        // Sent as a string because the question screens read it with getStringExtra and use it in
        // database queries and the answer URL.
        intent.putExtra("question_number", String.valueOf(number));
        intent.putExtra("question_path", question_path);
        intent.putExtra("factory_name", factory_name);
        intent.putExtra("language", language);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_about:
                Intent intent = new Intent(context, AboutActivity.class);
                // These two come from this screen's own intent and stay null when it was started
                // without them. They are passed to About as they are.
                intent.putExtra("question", question);
                intent.putExtra("question_number", question_number);
                intent.putExtra("factory_name", factory_name);
                intent.putExtra("language", language);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
