/*
 * Binds a list of Question objects to check_item rows, one CheckBox per answer, and hands each tap
 * to a listener set by the caller. The list is held by reference, so flags the listener sets on a
 * Question appear on the next rebind.
 */
package com.mivenia.governance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.mivenia.governance.R;
import com.mivenia.governance.db.Question;

import java.util.ArrayList;

/**
 * Shows each answer as a CheckBox, checked as its Question says. A tap is handed to the
 * listener, which flips the Question and calls notifyDataSetChanged.
 */
public class CheckAdapter extends BaseAdapter {

    public interface OnFruitItemClickListener {
        void onCheckboxClicked(int position, Question question);
    }

    private final Context context;
    private final ArrayList<Question> questions;
    private OnFruitItemClickListener listener;

    public CheckAdapter(Context context, ArrayList<Question> questions) {
        this.context = context;
        this.questions = questions;
    }

    public void setOnFruitClickListener(OnFruitItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Question getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the answer's database id, not its position.
        return questions.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is. The text, the checked state and the click
            // listener below are all set again each time, so no state is left over from a previous
            // answer.
            convertView = LayoutInflater.from(context).inflate(R.layout.check_item, parent, false);
        }
        final Question question = questions.get(position);
        CheckBox chkAnswer = convertView.findViewById(R.id.chkAnswer);
        chkAnswer.setText(question.getAnswer());
        // This comes from the model, not the widget, so notifyDataSetChanged after the listener
        // flips the flag brings the box in line with it.
        chkAnswer.setChecked(question.isSelected());
        chkAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener must be set before any row is tapped, because it is called here
                // directly.
                listener.onCheckboxClicked(position, question);
            }
        });
        return convertView;
    }
}
