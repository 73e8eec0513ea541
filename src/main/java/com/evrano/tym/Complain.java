/*
 * Collects a complaint form of email, name, message and an eight-character ejamaat id, checks it,
 * and posts it to the server's send_complain.php endpoint. onClick copies the four fields into
 * strings, and validate shows the error label for the first failed check or, if all pass, disables
 * the save button and starts feedbackdata. That task posts the form together with a mail address
 * from preferences on a worker thread and returns the response body, or null when the post throws.
 * The result either takes the user to the main activity or re-enables the form.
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
import android.util.Log;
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

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Complain extends Fragment implements View.OnClickListener{
 EditText etemail,etname,etmsg,etejamaatid;
 TextView er1,er2,er3,er0;
 /**
  * mail, name, msg and ejamaatid are filled by onClick on the UI thread and read by feedbackdata
  * on the worker thread; the disabled save button keeps a second click from changing them
  * mid-post.
  */
 String mail,name,msg,jamaatmailid,Url,ejamaatid;
 Button save;
 Context c;
 String[] rnames = {"Jamaat","FMB","Other"};
 Activity act;
 
 public Complain() {
}
 
@Override
public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
	View rootView = inflater.inflate(R.layout.complain,container, false);
	 etemail = (EditText)rootView.findViewById(R.id.email);
	 etname = (EditText)rootView.findViewById(R.id.name);
	 etmsg = (EditText)rootView.findViewById(R.id.msg);
	 etejamaatid = (EditText)rootView.findViewById(R.id.ejamaatid);
	 save = (Button)rootView.findViewById(R.id.bsave);
	 er1 = (TextView)rootView.findViewById(R.id.error1);
	 er2 = (TextView)rootView.findViewById(R.id.error2);
	 er3 = (TextView)rootView.findViewById(R.id.error3);
	 er0 = (TextView)rootView.findViewById(R.id.error0);
	 save.setOnClickListener(this);
	 c = getActivity().getBaseContext() ;
	 act = getActivity();
	 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
   	 SharedPreferences.Editor e = prefs.edit();
   	 e.putBoolean("exitflag", false);
   	 e.commit();
   	 Url = getResources().getString(R.string.url)+"send_complain.php";
	return rootView;
}

@Override
public void onClick(View v) {
	mail = etemail.getText().toString();
	name = etname.getText().toString();
	msg = etmsg.getText().toString();
	ejamaatid = etejamaatid.getText().toString();
	validate();
}

/**
 * Hides all four error labels first so only this check's result stays visible. Checks run in order
 * and stop at the first failure: all fields empty shows every label, then the id must be exactly 8
 * characters, then the email must be non-empty and match the platform email pattern, then name,
 * then message. For example, id 12345678, a valid email and an empty name show only er2.
 */
private void validate() {
	er1.setVisibility(View.INVISIBLE);
	er2.setVisibility(View.INVISIBLE);
	er3.setVisibility(View.INVISIBLE);
	er0.setVisibility(View.INVISIBLE);
	boolean chk = Patterns.EMAIL_ADDRESS.matcher(mail).matches();
	if(mail.length()<=0 && name.length()<=0 && msg.length()<=0 && ejamaatid.length()<=0){
		er1.setVisibility(View.VISIBLE);
		er2.setVisibility(View.VISIBLE);
		er3.setVisibility(View.VISIBLE);
		er0.setVisibility(View.VISIBLE);
	}else if(ejamaatid.length()!=8){
		er0.setVisibility(View.VISIBLE);
	}else if(mail.length()<=0 || !chk){
		er1.setVisibility(View.VISIBLE);
	}else{
		if(name.length()<=0){
			er2.setVisibility(View.VISIBLE);
		}else if(msg.length()<=0){
			er3.setVisibility(View.VISIBLE);
		}else{
			// Disabled until the post finishes so a second tap cannot send the complaint twice;
			// onPostExecute re-enables it on failure.
			save.setEnabled(false);
			feedbackdata f = new feedbackdata();
			f.execute();
		}
	}
}

public class feedbackdata extends AsyncTask<String, Integer, String[]>{
	@Override
	protected String[] doInBackground(String... arg0) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		// Falls back to a fixed address when no mail preference has been saved.
		jamaatmailid = prefs.getString("mail","complaints@mail.example");
		
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", mail));
        nameValuePairs.add(new BasicNameValuePair("name", name));
        nameValuePairs.add(new BasicNameValuePair("msg",msg));
        nameValuePairs.add(new BasicNameValuePair("jamaatmailid",jamaatmailid));
        nameValuePairs.add(new BasicNameValuePair("ejamaatid", ejamaatid));
        DefaultHttpClient httpClient = new DefaultHttpClient(); //create http client
        HttpPost httppost = new HttpPost(Url);
        try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpClient.execute(httppost);
	        String s = EntityUtils.toString(response.getEntity());
		    Log.e("ss","-"+s);
		    // Wraps the body in a one-element array so a non-null result means the server
		    // answered, whatever it said.
		    return new String[] {s};
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on every caught exception, releasing the client's connections
			// before the method returns.
			httpClient.getConnectionManager().shutdown();
		}
        // Reached only when the post threw.
        return null;
	}
	
	/**
	 * Runs after the post. Once the server has it, the toast and the main activity appear and the
	 * hosting activity closes; if it threw, the form stays as it was for another try.
	 */
	protected void onPostExecute(String[] x){
		if (x == null) {
			Toast.makeText(c,"Your feedback could not be sent. Please try again.",Toast.LENGTH_LONG).show();
			save.setEnabled(true);
			return;
		}
		Toast t = Toast.makeText(c,"Your feedback has been submited succesfully.",Toast.LENGTH_LONG);
		t.show();
		Intent mainactivity = new Intent("com.evrano.tym.MAINACTIVITY");
		act.startActivity(mainactivity);
		act.finish();
	}
}
}
