/*
 * Shows a calendar grid for Hijri years 1435 to 1437 inside an Android fragment with an ad banner,
 * where each cell pairs a Hijri day number with the matching English date. onCreateView reads
 * today's Hijri date from shared preferences, picks the month index to show and calls reload,
 * which fills six rows of seven cells from parallel per-month tables. Buttons and horizontal
 * flings on the scroll view move one month or one year, stay inside the 0 to 35 index range, clear
 * the rows, step month and year together and call reload again. Every move keeps year equal to
 * 1435 plus month divided by 12.
 */
package com.evrano.tym;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class HCalendar extends Fragment implements View.OnTouchListener, View.OnClickListener  {
/**
 * month indexes the 36-entry tables used by reload and counts months from the first month of 1435,
 * so 0 to 35 covers 1435 to 1437. presentdate is today's Hijri day number read from preferences.
 */
int month,year,presentdate;
/**
 * Holds the month index that contains today, or -1 when none is known. Only that month's grid
 * highlights presentdate.
 */
int rmonthcolor=-1;
private GestureDetector Detector;
/**
 * Distances are in pixels. SWIPE_THRESHOLD_VELOCITY is compared with the fling velocity, which
 * GestureDetector reports in pixels per second.
 */
@SuppressWarnings("deprecation")
private static final int SWIPE_MIN_DISTANCE = 120;
private static final int SWIPE_MAX_OFF_PATH = 250;
private static final int SWIPE_THRESHOLD_VELOCITY = 200;
String presentmonth,presentyear;
String updateDate;
/**
 * hdays gives the length of each indexed Hijri month. edays gives the length of each English month
 * by 0-based month number.
 */
int[] hdays,edays;
TextView monthname,eng,yearno;
TextView hijri;
View rootView;
ScrollView sv;
TableRow daynames;
private String[] emonth,hmonth;
/**
 * Slots 0 to 5 take the six week rows of the grid. reload only appends cells, so every caller
 * clears these rows before calling it.
 */
TableRow[] r=new TableRow[7];
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	rootView = inflater.inflate(R.layout.calendar_design, container, false);
	// Create an ad.
    AdView mAdView = (AdView)rootView.findViewById(R.id.adView);
    
    
    AdRequest adRequest = new AdRequest.Builder().build();
   
    // Start loading the ad in the background.
    mAdView.loadAd(adRequest);
    daynames=(TableRow)rootView.findViewById(R.id.r6);
	mvleft=(Button)rootView.findViewById(R.id.mvleft);
	mvright=(Button)rootView.findViewById(R.id.mvright);
	mvleftmnth=(Button)rootView.findViewById(R.id.mvleftmnth);
	mvrightmnth=(Button)rootView.findViewById(R.id.mvrightmnth);
	// Flings are detected only from touches that reach the scroll view, which onTouch forwards
	// here.
	Detector = new GestureDetector(new MyGestureDetector());
	mvleft.setOnClickListener(this);
	mvright.setOnClickListener(this);
	mvleftmnth.setOnClickListener(this);
	mvrightmnth.setOnClickListener(this);
	emonth=getResources().getStringArray(R.array.english_month);
	hmonth=getResources().getStringArray(R.array.hijri_month);
	edays=getResources().getIntArray(R.array.edays);
	hdays=getResources().getIntArray(R.array.hdays);
	// exitflag is reset to false each time this view is created.
	SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(rootView.getContext()); 
	SharedPreferences.Editor edit = preferences.edit();
	edit.putBoolean("exitflag", false);
	edit.commit();
	// homedata0 must hold at least two comma-separated fields. The day number is the first field
	// from its fifth character on, the month name is the second field minus its first character,
	// and the year is the last four characters of the whole string.
	int len=preferences.getString("homedata0", "").length();
	String[] splitdate=preferences.getString("homedata0", "").split(",",3);
	Log.e("date",":"+splitdate[1].substring(1));
	presentmonth=splitdate[1].substring(1);
	presentyear=preferences.getString("homedata0", "").substring(len-4);
	presentdate = Integer.parseInt(splitdate[0].substring(4));
	year=Integer.parseInt(presentyear);
	updateDate=preferences.getString("tym.hdateupdate", "a");
	 // Finds today's month name among the twelve Hijri names to get its 0-based position i within
	 // the year.
	 for(int i=0;i<12;i++)
	 {
		 if (hmonth[i].contentEquals(presentmonth))
		 {
			 
			 Calendar c = Calendar.getInstance();
			    SimpleDateFormat df = new SimpleDateFormat("dd, MMMM, yyyy");
		
			    // month is positioned on the current month only when the stored update date equals
			    // today in this format. Otherwise month keeps its default of 0 and no day is
			    // highlighted.
			    if(updateDate.equals(df.format(c.getTime())))
			    {
			    	 // For example, the third month of 1436 gives (1436-1435)*12+2 = 14.
			    	 month=((year-1435)*12)+i;
			    	 rmonthcolor=((year-1435)*12)+i;
			    	
					 
			    }
		 }
	 }
	// The year shown is the one that month falls in: 1435 when month kept its default.
	year=1435+month/12;
	reload();
	return rootView;
}

//start dates of every english month
private int startdates[]={4,4,2,1,2,1,30,30,28,28,26,25,24,23,22,21,19,21,19,19,17,17,15,14,13,12,11,10,8,9,7,7,5,5,3,2};
//start months of every english month
private int startmonths[]={11,12,1,2,3,4,4,5,6,7,8,9,10,11,12,1,2,3,4,5,6,7,8,9,10,11,12,1,2,3,4,5,6,7,8,9};
// empty spaces
private int empty[]={1,3,4,6,0,2,3,5,6,1,2,4,5,0,1,3,4,6,0,2,3,5,6,1,2,4,5,0,1,3,4,6,0,2,3,5};
//extra day to be added
private int extraday[]={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1,0,0,0,0,0,0,0};
/**
 * Builds the grid for the current month from four 36-entry tables indexed by month. startdates and
 * startmonths give the English day and 1-based English month of the Hijri month's first day, empty
 * gives the number of blank cells before day 1, and extraday raises the English month-end bound by
 * one.
 */
private void reload()
{
	Log.e("reload","call");
    monthname=(TextView)rootView.findViewById(R.id.monthname);
    yearno=(TextView)rootView.findViewById(R.id.hyear);
	 r[0]=(TableRow)rootView.findViewById(R.id.r1);
	 r[1]=(TableRow)rootView.findViewById(R.id.r2);
	 r[2]=(TableRow)rootView.findViewById(R.id.r3);
	 r[3]=(TableRow)rootView.findViewById(R.id.r4);
	 r[4]=(TableRow)rootView.findViewById(R.id.r5);
	 r[5]=(TableRow)rootView.findViewById(R.id.r7);
	 sv=(ScrollView)rootView.findViewById(R.id.scrollView1);
 sv.setOnTouchListener(this);
 
 // This local year only feeds the year label.
 int year=this.year;int no_days=1;
 int emptycount=empty[month];
 yearno.setText(year+"");
 monthname.setText(hmonth[month%12]);
 int startmonth=startmonths[month]-1;
 // startmonths is 1-based, so subtracting one gives an index into edays and emonth. Moving
 // startdate back by emptycount gives the English date of the top-left cell, which may be blank on
 // the Hijri side.
 int startdate=startdates[month]-emptycount;

 // first cell falls into the previous english month
 if(startdate<=0)
 {
	
	 // For example, index 2 has startdates 2 and empty 4, so startdate is -2. Its startmonths
	 // entry of 1 becomes 0, wraps to 11, and startdate becomes -2 plus edays[11].
	 if (startmonth>0)
	 {
		 startmonth-=1;
	 }
	 else
	 {
		 startmonth=11;
	 }
	 startdate=startdate+(edays[startmonth]); 
 }
 // Each of the 42 cells gets a freshly inflated item, and only items that receive an English date
 // are added to a row.
 for(int i=0;i<6;i++)
 {  
  for(int j=0;j<7;j++)
  { 
  LayoutInflater li = (LayoutInflater) this.getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  View item = li.inflate(R.layout.calendar_layout, null); 
   hijri=(TextView)item.findViewById(R.id.hijri);
  eng=(TextView)item.findViewById(R.id.english);
  // Leading blanks use up emptycount before Hijri day 1 appears.
  if (emptycount!=0)
  {
    hijri.setText(" ");
    emptycount--;
  }
  else if(no_days<=hdays[month] && no_days>0 )
  {
      String dayNo=""+no_days;
      // Today is highlighted only when the shown month is the one that held today at creation
      // time.
      if(no_days==presentdate && rmonthcolor==month)
      {
    	  hijri.setTextColor(Color.parseColor("#ffbb33"));
      }
      hijri.setText(dayNo);
      no_days++;        
  }
  else 
  {
   // Trailing cells still advance no_days, so the rollback below can tell these cells apart from
   // real days.
   no_days++; 
   hijri.setText(" ");
  }
  // start date before view goes to beginning
  if (startdate<=(edays[startmonth]+extraday[month]))
   {
      String edate=emonth[startmonth]+" "+startdate;
      eng.setText(edate);
      startdate=startdate+1;
      TableRow.LayoutParams lParams = new TableRow.LayoutParams(0, 
              TableRow.LayoutParams.WRAP_CONTENT, 0.14f);
      // Each cell gets zero base width and weight 0.14, so the seven cells share a row roughly
      // equally.
      item.setLayoutParams(lParams); 
      r[i].addView(item);
   }  
   else  // end date before view comes to end
   {
   // The English month has run out. The code moves to the first of the next month, wrapping
   // December to January, and j-- retries the same cell. The inflated item is dropped without
   // being added to a row.
   if (startmonth!=11)
   {
    startmonth=startmonth+1;
    startdate=1;
    j--;
   } 
   else
   {
          startmonth=0;
          startdate=1;
          j--;
      }
      // Steps back the Hijri counters that this cell advanced, so the retried cell shows the same
      // Hijri content.
      if(emptycount!=0)
      {
       emptycount++;
      }
      else if(no_days-1<=hdays[month] && no_days>0)
      {
    no_days--;
      }
      
   }       
  }
 }
}


@Override
public boolean onTouch(View v, MotionEvent event) {
	// Returning false lets the scroll view keep handling the touch as a normal scroll.
	Detector.onTouchEvent(event);
	return false;
}
Button mvleft,mvright,mvleftmnth,mvrightmnth;

@Override
public void onClick(View v) {
	switch(v.getId())
	{
	case R.id.mvleft:
		// The slide-in animations are set even when the year cannot move.
		r[0].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.left_in));
		r[1].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.left_in));
		r[2].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.left_in));
		r[3].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.left_in));
		r[4].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.left_in));
		r[5].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.left_in));
		daynames.setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.left_in)); 
		// With year at 1436 or later, month is at least 12, so subtracting 12 keeps it at 0 or
		// above.
		if(year>1435)
		 { 
			 r[0].removeAllViews();
			 r[1].removeAllViews();
			 r[2].removeAllViews();
			 r[3].removeAllViews();
			 r[4].removeAllViews();
			 r[5].removeAllViews();
		 year--;
		 month-=12;
		 reload(); 
		 }
		break;
	case R.id.mvright:
		r[0].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.right_in));
		r[1].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.right_in));
		r[2].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.right_in));
		r[3].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.right_in));
		r[4].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.right_in));
		r[5].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.right_in));
		daynames.setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.right_in)); 
		
		
		// With year at 1436 or earlier, month is at most 23, so adding 12 keeps it at 35 or below.
		if(year<1437)
		 {
			r[0].removeAllViews();
			 r[1].removeAllViews();
			 r[2].removeAllViews();
			 r[3].removeAllViews();
			 r[4].removeAllViews();
			 r[5].removeAllViews();
		 year++;
		 month+=12;
		 reload();
		 }
		 break;
	case R.id.mvleftmnth:
		r[0].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.left_in));
		r[1].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.left_in));
		r[2].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.left_in));
		r[3].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.left_in));
		r[4].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.left_in));
		r[5].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.left_in));
		daynames.setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.left_in)); 
		monthname.setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.left_in));
		 if(month>0)
		 {

			 r[0].removeAllViews();
			 r[1].removeAllViews();
			 r[2].removeAllViews();
			 r[3].removeAllViews();
			 r[4].removeAllViews();
			 r[5].removeAllViews();
		
		 // Leaving the first month of a year drops the year. For example, month 12 (1436) goes to
		 // 11 (1435).
		 if ((month%12)==0 && month != 0)
		 {
		  year-=1;
		 }
		 month-=1;
		 
		 reload();
		 }
		break;
	case R.id.mvrightmnth:
		r[0].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.right_in));
		r[1].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.right_in));
		r[2].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.right_in));
		r[3].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.right_in));
		r[4].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.right_in));
		r[5].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.right_in));
		daynames.setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.right_in)); 
		monthname.setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.right_in));
		
		if(month<35)
		 {
			r[0].removeAllViews();
			 r[1].removeAllViews();
			 r[2].removeAllViews();
			 r[3].removeAllViews();
			 r[4].removeAllViews();
			 r[5].removeAllViews();
		  
		 // Leaving the last month of a year raises the year. For example, month 11 (1435) goes to
		 // 12 (1436).
		 if ((month%12)==11)
		 {
		  year+=1;
		 }
		 month+=1;
		 
		 reload();
		 }
			break;	
	}
}
private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
	// Any exception while handling the fling is caught and ignored, and the method returns false
	// in every case.
	try{
Log.e("swipe","yes");
		
		// A fling that moves more than 250 pixels vertically is treated as a scroll, not a swipe.
		if(Math.abs(e1.getY()-e2.getY())>SWIPE_MAX_OFF_PATH)
		{
			return false;
	    }
		//right to left
		if((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
		{ r[0].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.right_in));
		r[1].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.right_in));
		r[2].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.right_in));
		r[3].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.right_in));
		r[4].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.right_in));
		r[5].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.right_in));
		daynames.setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.right_in)); 
		monthname.setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.right_in));
			
			
			// A right-to-left swipe moves to the next month, with the same bound and year step as
			// the next-month button.
			if(month<35)
			 {
				r[0].removeAllViews();
				 r[1].removeAllViews();
				 r[2].removeAllViews();
				 r[3].removeAllViews();
				 r[4].removeAllViews();
				 r[5].removeAllViews();
			  
			 if ((month%12)==11)
			 {
			  year+=1;
			 }
			 month+=1;
			 
			 reload();
			 }		}  
		//left to right
		else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
		{ 
			r[0].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.left_in));
			r[1].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.left_in));
			r[2].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.left_in));
			r[3].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.left_in));
			r[4].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.left_in));
			r[5].setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.left_in));
			
			daynames.setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.left_in)); 
			monthname.setAnimation(AnimationUtils.loadAnimation(rootView.getContext(),R.anim.left_in));
			
			// A left-to-right swipe moves to the previous month. The month>0 guard makes a
			// separate zero check unnecessary here.
			if(month>0)
			 {
				r[0].removeAllViews();
				 r[1].removeAllViews();
				 r[2].removeAllViews();
				 r[3].removeAllViews();
				 r[4].removeAllViews();
				 r[5].removeAllViews();
			  
			 if ((month%12)==0)
			 {
			  year-=1;
			 }
			 month-=1;
			 
			 reload();
			 }	
		
		}
	}
	catch(Exception e)
	{
		
	}
		return false;
	}
}

}
