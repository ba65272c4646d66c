/*
 * Base screen for looking up an account from a user name, email or phone. Subclasses set intent
 * and run AsyncWSCall with those three values. The call asks the GetRetrievalInfo service for a
 * number that is stored as the allowed security-question mask. A positive value opens the prepared
 * intent; zero or below shows a no-account message.
 */
package biz.dorvelor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import biz.dorvelor.dao.WebService;

import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public abstract class AbstractRetrievalInfoActivity extends AbstractActivity  {

    protected EditText address;
    protected Button enter;
    private TextView results;
    protected TextView instructions;

    /**
     * Screen opened when an account is found; subclasses must set it before starting AsyncWSCall.
     */
    protected Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_retrieval_info);

        address = (EditText) findViewById(R.id.instructions_entry);
        enter = (Button) findViewById(R.id.retrieval_info_button);
        results = (TextView) findViewById(R.id.retrieval_info_view);

    }

    protected void displayOutput(String msg) {
        results.setText(msg);
    }


    /**
     * Takes the arguments in order as user name, email and phone, and yields the service's integer
     * result.
     */
    class AsyncWSCall extends AsyncTask<Object, String, Integer> {
        private int wsRet;


        protected void onPreExecute() {
        }

        protected Integer doInBackground(Object... args) {
            WebService ws = new WebService();
            Vector<PropertyInfo> properties = new Vector<>();
            properties.add(addProperty("userName", args[0], String.class));
            properties.add(addProperty("email", args[1], String.class));
            properties.add(addProperty("phone", args[2], String.class));
            SoapObject response = (SoapObject) ws.invokeWebService("GetRetrievalInfo", thisActivity,
                    properties);
            if (response == null) {
                // Cancelling makes the task run onCancelled, which shows the network failure
                // message, instead of onPostExecute.
                cancel(true);
                return null;
            } else {
                // The first response property is parsed as an int; a value that is not numeric
                // throws here.
                wsRet = Integer.parseInt(response.getPropertyAsString(0));
                return wsRet;
            }
        }

        @Override
        protected void onPostExecute(Integer msg) {
            // Saved in the shared static so the security-question screen can choose a question
            // from it.
            allowableQuestions = msg;
            if (allowableQuestions <= 0) {
                displayOutput(getString(R.string.no_account));
            } else {
                startActivity(intent);
            }
        }

        @Override
        protected void onCancelled(Integer msg) {
            displayOutput(getString(R.string.internet_fail));
        }
    }
}
