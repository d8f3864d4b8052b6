/*
 * Builds the FAQ list once in onCreate by inflating one row for each question and answer pair into
 * a LinearLayout. Each row gets its own click listener, which shows or hides only that row's
 * answer.
 */
package com.fennotro.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;

/**
 * Frequently asked questions, kept in the app's resources as two parallel arrays. A tap on a
 * question shows or hides its answer. Reachable before login.
 */
public class FAQ extends AppCompatActivity {

    private LinearLayout llFAQ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        getSupportActionBar().setTitle(R.string.faq);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        llFAQ = findViewById(R.id.llFAQ);

        String[] questions = getResources().getStringArray(R.array.rpt_faq_questions);
        String[] answers = getResources().getStringArray(R.array.rpt_faq_answers);
        // Pairs are matched by index, and the loop stops at the end of the shorter array, so 10
        // questions with 9 answers give 9 rows.
        for (int i = 0; i < questions.length && i < answers.length; i++) {
            // Inflating against llFAQ without attaching gives the row the container's layout
            // params; addView at the end of the loop attaches it.
            View view = LayoutInflater.from(this).inflate(R.layout.faq_view, llFAQ, false);
            TextView tvQuestion = view.findViewById(R.id.tvQuestion);
            // The answer view is final so the anonymous listener below can capture this row's
            // answer and no other.
            final TextView tvAnswer = view.findViewById(R.id.tvAnswer);
            tvQuestion.setText(questions[i]);
            tvAnswer.setText(answers[i]);
            tvQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The starting visibility is whatever faq_view gives the answer, and each tap
                    // flips it.
                    tvAnswer.setVisibility(tvAnswer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
            llFAQ.addView(view);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
