/*
 * Stand-in for the androidsurvey library's survey screen (not served by any registry). It shows
 * each question of the "json_survey" extra with an answer field, and returns RESULT_OK with
 * "answers", a JSON object of question -> answer; back returns RESULT_CANCELED.
 */
package com.androidadvance.androidsurvey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyActivity extends Activity {

	private final List<String> questions = new ArrayList<>();
	private final List<EditText> answers = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		try {
			JSONObject survey = new JSONObject(getIntent().getStringExtra("json_survey"));
			JSONObject properties = survey.optJSONObject("survey_properties");
			if (properties != null) {
				addText(layout, properties.optString("intro_message"));
			}
			JSONArray list = survey.getJSONArray("questions");
			for (int i = 0; i < list.length(); i++) {
				// In this stub every question gets a plain text field whatever its question_type
				// says, unlike the androidsurvey library, which shows choices for radio-box and
				// checkbox questions.
				String title = list.getJSONObject(i).getString("question_title");
				addText(layout, title);
				EditText answer = new EditText(this);
				layout.addView(answer);
				questions.add(title);
				answers.add(answer);
			}
		} catch (JSONException | NullPointerException e) {
			addText(layout, "This survey could not be read.");
		}
		Button finish = new Button(this);
		finish.setText("Finish");
		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishSurvey();
			}
		});
		layout.addView(finish);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		setContentView(scroll);
	}

	private void addText(LinearLayout layout, String text) {
		TextView view = new TextView(this);
		view.setText(text);
		layout.addView(view);
	}

	private void finishSurvey() {
		JSONObject result = new JSONObject();
		try {
			for (int i = 0; i < questions.size(); i++) {
				result.put(questions.get(i), answers.get(i).getText().toString());
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		setResult(RESULT_OK, new Intent().putExtra("answers", result.toString()));
		finish();
	}
}
