/*
 * Asks one randomly chosen security question out of those the shared allowableQuestions mask
 * permits, then sends the typed answer to the AnswerSecurityQuestion service. What is sent depends
 * on deliveryStatus: a user name for a temporary password, or an email and phone for a user name
 * reminder; the useEmail flag comes from the launching intent. A correct answer leads either to
 * code entry, carrying the identifying fields and caller "lost", or back to login. A wrong answer
 * or a network failure shows a message and keeps the user here.
 */
package biz.dorvelor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import biz.dorvelor.dao.WebService;
import biz.dorvelor.domain.AnswerSecurityQuestionResult;

import java.util.Random;
import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class AnswerSecurityQuestionActivity extends AbstractActivity {

    private Random rnd = new Random();
    /**
     * Index 0 to 4 once chosen; the server receives it plus one, so questions are numbered 1 to 5
     * there.
     */
    private int questionNum = -1;
    /**
     * Question i has bit 1 << i in the mask, so for example index 3 is allowed when the mask has
     * the value 8 set.
     */
    private static int[] QUESTION_VALUE = new int[]{1,  2, 4, 8,16};
    private Button enter;
    private EditText answer;
    private TextView question;
    private TextView results;
    private String userName;
    private String email;
    private String phone;
    private boolean useEmail;

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_security_question);
        enter = (Button) findViewById(R.id.answer_security_question_button);
        question = (TextView) findViewById(R.id.question);
        answer = (EditText) findViewById(R.id.answer);
        results = (TextView) findViewById(R.id.answer_security_question_view);

        boolean validQuestion = false;

        // With none of the low five bits set (the mask is lost when the process restarts) there is
        // no question to ask, so go back to the screen that fetches the mask.
        if ((allowableQuestions & 31) == 0) {
            finish();
            return;
        }

        // Keeps drawing until it hits a question whose bit is set. For example, mask 5 (bits 0 and
        // 2) can only give question 0 or 2.
        while (!validQuestion) {
            questionNum = rnd.nextInt(5);
            if ((QUESTION_VALUE[questionNum] & allowableQuestions)>0){
                validQuestion = true;
            }
        }

        // Show a random security question among the allowed ones
        switch (questionNum) {
            case 0:
                question.setText(getString(R.string.question1));
                break;
            case 1:
                question.setText(getString(R.string.question2));
                break;
            case 2:
                question.setText(getString(R.string.question3));
                break;
            case 3:
                question.setText(getString(R.string.question4));
                break;
            case 4:
                question.setText(getString(R.string.question5));
                break;
        }

        // Send the answer to the server on click
        enter.setOnClickListener(new View.OnClickListener() {

            public void onClick(View vw) {
                AsyncWSCall asyncWS = new AsyncWSCall();
                Bundle extras = getIntent().getExtras();
                // Read on every click into a field, because doInBackground sends the field and not
                // one of its arguments.
                useEmail = extras.getBoolean("useEmail");

                // Any other deliveryStatus value sends nothing, so the button does nothing.
                switch (deliveryStatus) {
                    case SEND_TEMP_PASSWORD:
                        // Kept in fields so onPostExecute can pass them on; fields not set in a
                        // branch keep earlier values, null at first.
                        userName = extras.getString("userName");
                        asyncWS.execute(userName, "", "", answer.getText().toString(),
                                questionNum + 1);
                        break;
                    case SEND_USERNAME:
                        email = extras.getString("email");
                        phone = extras.getString("phone");
                        asyncWS.execute("", email, phone, answer.getText().toString(),
                                questionNum + 1);
                        break;
                }
            }
        });
    }

    private void displayOutput(String msg) {
        results.setText(msg);
    }

    class AsyncWSCall extends AsyncTask<Object, String, AnswerSecurityQuestionResult> {


        protected void onPreExecute() {
        }

        protected AnswerSecurityQuestionResult doInBackground(Object... args) {
            WebService ws = new WebService();
            Vector<PropertyInfo> properties = new Vector<>();
            properties.add(addProperty("userName", args[0], String.class));
            properties.add(addProperty("email", args[1], String.class));
            properties.add(addProperty("phone", args[2], String.class));
            properties.add(addProperty("useEmail", useEmail, Boolean.class));
            properties.add(addProperty("answer", args[3], String.class));
            // Argument 4 is the one-based question number, sent as an int.
            properties.add(addProperty("questionNumber", args[4], int.class));
            SoapObject response = (SoapObject) ws.invokeWebService("AnswerSecurityQuestion",
                    thisActivity, properties);

            AnswerSecurityQuestionResult wsRet;
            if (response == null) {
                cancel(true);
                wsRet = null;
            } else {
                wsRet = new AnswerSecurityQuestionResult();

                // Property 0 holds the pass or fail flag and property 1 holds the authentication
                // stage as a byte.
                wsRet.setProperty(AnswerSecurityQuestionResult.RESULT,
                        Boolean.parseBoolean(response.getPropertyAsString(0)));

                wsRet.setProperty(AnswerSecurityQuestionResult.AUTHENSTAGE,
                        Byte.parseByte(response.getPropertyAsString(1)));
            }
            return wsRet;
        }

        @Override
        protected void onPostExecute(AnswerSecurityQuestionResult msg) {
            // The unboxed stage is compared with AUTHEN_USING, which is 2.
            if ((Boolean) msg.getProperty(AnswerSecurityQuestionResult.RESULT)) {
                // AUTHEN_USING leads to the code entry screen, marked as the
                // lost-credentials flow. Any other status goes back to login.
                if ((Byte) msg.getProperty(AnswerSecurityQuestionResult.AUTHENSTAGE)
                        == AUTHEN_USING) {
                    intent = new Intent(thisActivity, EnterAuthenCodeActivity.class);
                    intent.putExtra("userName", userName);
                    intent.putExtra("email", email);
                    intent.putExtra("phone", phone);
                    // The "caller" extra marks this as the lost-credentials flow for the code
                    // entry screen.
                    intent.putExtra("caller", "lost");
                } else {
                    intent = new Intent(thisActivity, LoginActivity.class);
                }
                startActivity(intent);
            } else {
                displayOutput(getString(R.string.answer_fail));
            }
        }

        @Override
        protected void onCancelled(AnswerSecurityQuestionResult msg) {
            displayOutput(getString(R.string.internet_fail));
        }
    }
}
