/*
 * Scrapes the day's header details and prayer timings from two web pages with Jsoup and caches
 * them as homedata0 to homedata9. The saved city name selects the second page. Any exception, such
 * as a timeout or a missing element, makes doInBackground return null. In that case nothing is
 * written, and ishomedata1 and the update date keep their old values.
 */
package com.evrano.tym;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class homedata extends AsyncTask<String, Integer, String[]>
    {
        /**
         * Slot 0 holds the header date and slots 1 onward the timing rows. Slots 8 and 9 get two
         * boxes from the first page before the loop runs, so rows that reach them replace that
         * text.
         */
        String[] data = new String[10];
        Context c;
    	SharedPreferences prefs;
        homedata(Context context)
        {
               this.c = context;
        }

        @Override
        protected String[] doInBackground(String... params) {

               try {
                       // Each request waits up to 10000 ms before throwing.
                       Document document = Jsoup.connect("http://www.aajnodin.com/").timeout(10000).get();  
                       prefs = PreferenceManager.getDefaultSharedPreferences(c);
                		String city_name = prefs.getString("city", "sorry");
                       // The city name is appended unencoded after the fixed country prefix.
                       Document d2 = Jsoup.connect("http://www.aajnodin.com/zeh_changecity1.php?reload=1&fld_int_cityid=India$"+city_name).timeout(10000).get();  
                
                       data[0] = document.select("td[class=hdrdate]").text();
                       data[8] = document.select("div[class=sadaqaah]").text();
                       data[9] = document.select("td[class=homeBoxTblTd]").get(0).text();
                       Element table = d2.select("table[class=popSalaatMainTblTimings]").get(0); //select the first table.
                       Elements rows = table.getElementsByTag("tr");
                       // Starts at 1 because slot 0 already holds the date; every table row,
                       // header or not, takes one slot as "heading : content".
                       int i = 1;
                       for (Element row : rows) {
              
                           String heading= row.getElementsByTag("th").text();
                           String content= row.getElementsByTag("td").text();
                       data[i] = heading + " : "+content;
                       i++;
                       }
                       

                   return data;
                  } catch (Exception e) {
                    Log.e("home data", "error");
                    
                  }
               return null;
        }

       @Override
       protected void onPostExecute(String[] result)
       {
    	   if (result != null) {
       		SharedPreferences prefs = PreferenceManager
       				.getDefaultSharedPreferences(c);

       		SharedPreferences.Editor edit = prefs.edit();
       		edit.putBoolean("ishomedata1", true);
      
        			// All ten slots are written; a slot never filled is null, which removes its
        			// key.
        			for (int i = 0; i <=9; i++) {
        				String keyname = "homedata" + i;
        				edit.putString(keyname, data[i]);

        			}
        			Calendar calendar = Calendar.getInstance(); 
        			SimpleDateFormat df = new SimpleDateFormat("dd, MMMM, yyyy");
        		
        		// Records when the cache was refreshed, as a two-digit day, the full month name
        		// and the year, separated by commas.
        		edit.putString("tym.hdateupdate", df.format(calendar.getTime()));
        					edit.commit();
       		Log.e("Homedata", "done");
       	}
       }
}
