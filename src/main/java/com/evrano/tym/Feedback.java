/*
 * Collects feedback as email, name and message, checks the fields, and posts them to
 * send_feedback.php on the server. onClick copies the fields into strings, and validate either
 * shows the error label for the first failed check or disables save and starts feedbackdata. The
 * task posts the form on a worker thread and returns an empty array once the request completes or
 * null if it threw, and onPostExecute uses that to choose between leaving for the main activity
 * and re-enabling the form.
 */
package com.evrano.tym;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Feedback extends Fragment implements View.OnClickListener{
 EditText etemail,etname,etmsg;
 TextView er1,er2,er3;
 Activity act;
 String mail,name,msg,Url;
 Button save;
 /**
  * Base context used for toasts; act is the hosting activity, started from and finished on
  * success.
  */
 Context cont;
 public Feedback() {
 
}
@Override
public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
	View rootView = inflater.inflate(R.layout.feedback,container, false);
	 etemail = (EditText)rootView.findViewById(R.id.email);
	 etname = (EditText)rootView.findViewById(R.id.name);
	 etmsg = (EditText)rootView.findViewById(R.id.msg);
	 
	 save = (Button)rootView.findViewById(R.id.bsave);
	 er1 = (TextView)rootView.findViewById(R.id.error1);
	 er2 = (TextView)rootView.findViewById(R.id.error2);
	 er3 = (TextView)rootView.findViewById(R.id.error3);
	 save.setOnClickListener(this);
     Url = getResources().getString(R.string.url)+"send_feedback.php";
     cont = getActivity().getBaseContext() ;
	 act = getActivity();
   	 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
   	 SharedPreferences.Editor e = prefs.edit();
   	 e.putBoolean("exitflag", false);
   	 e.commit();
 	 return rootView;
}
@Override
public void onClick(View v) {
	mail = etemail.getText().toString();
	name = etname.getText().toString();
	msg = etmsg.getText().toString();
	validate();
}

/**
 * Labels are hidden first, then checks run in order and stop at the first failure: all three empty
 * shows every label, then the email must be non-empty and match the platform pattern, then name,
 * then message. For example, a valid email and name with an empty message show only er3.
 */
private void validate() {
	er1.setVisibility(View.INVISIBLE);
	er2.setVisibility(View.INVISIBLE);
	er3.setVisibility(View.INVISIBLE);
	boolean c = Patterns.EMAIL_ADDRESS.matcher(mail).matches();
	if(mail.length()<=0 && name.length()<=0 && msg.length()<=0){
		er1.setVisibility(View.VISIBLE);
		er2.setVisibility(View.VISIBLE);
		er3.setVisibility(View.VISIBLE);
	}else if(mail.length()<=0 || !c){
		er1.setVisibility(View.VISIBLE);
	}else{
		if(name.length()<=0){
			er2.setVisibility(View.VISIBLE);
		}else if(msg.length()<=0){
			er3.setVisibility(View.VISIBLE);
		}else{
			// Kept disabled while the post runs so another tap cannot resend; onPostExecute
			// enables it again after a failure.
			save.setEnabled(false);
			feedbackdata f = new feedbackdata();
			f.execute();
		}
	}
}

public class feedbackdata extends AsyncTask<String, Integer, String[]>{
	@Override
	protected String[] doInBackground(String... arg0) {
		// The fields were set by onClick before the task started and are only read here.
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", mail));
        nameValuePairs.add(new BasicNameValuePair("name", name));
        nameValuePairs.add(new BasicNameValuePair("msg", msg));
        DefaultHttpClient httpClient = new DefaultHttpClient(); //create http client
        HttpPost httppost = new HttpPost(Url);
        try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// The response is not read; failures are printed and reported by a null result.
			httpClient.execute(httppost);
			// An empty array still counts as success; onPostExecute only tests for null.
			return new String[0];
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Shuts the client's connections down on both the success and the failure paths.
			httpClient.getConnectionManager().shutdown();
		}
        return null;
	}
	/**
	 * Runs after the post. Once the server has it, the toast and the main activity appear and the
	 * hosting activity finishes; if it failed, the form stays as it was for another try.
	 */
	protected void onPostExecute(String[] x){
		if (x == null) {
			Toast.makeText(cont,"Your feedback could not be sent. Please try again.",Toast.LENGTH_LONG).show();
			save.setEnabled(true);
			return;
		}
		Toast t = Toast.makeText(cont,"Your feedback has been submited succesfully.",Toast.LENGTH_LONG);
		t.show();
		Intent mainactivity = new Intent("com.evrano.tym.MAINACTIVITY");
		act.startActivity(mainactivity);
		act.finish();
	}
}
}
