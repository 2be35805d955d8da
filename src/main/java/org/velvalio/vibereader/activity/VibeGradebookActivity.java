/*
 * Builds a gradebook screen. It loads sample student grades from a bundled JSON asset, turns them
 * into rows that can be filtered, and shows them in a list under a header built from the first
 * record's column names. onCreate runs setupData, which reads the intent extras, writes sample
 * quiz rows to the quiz database and fills mStudentGrades, mSections and mSubjects; only then does
 * setupViews run, because it needs those lists. The three spinners write filter_section,
 * filter_subject and filter_sortby, and each change rebuilds the list through setupListView. The
 * profile panel is shown or hidden by orientation, camera and gallery results are passed to it,
 * and leaving with back posts an activity log when online.
 */
package org.velvalio.vibereader.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velvalio.vibereader.api.VibeVSmartAPI;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.VibeReaderDB;
import org.velvalio.vibereader.db.VibeStudentQuizDB;
import org.velvalio.vibereader.model.VibeGradeColumns;
import org.velvalio.vibereader.model.VibeShelfBookListWrapper;
import org.velvalio.vibereader.model.VibeStudentGrade;
import org.velvalio.vibereader.model.VibeStudentQuiz;
import org.velvalio.vibereader.util.VibeConnectionUtility;
import org.velvalio.vibereader.view.VibeVSmartProfileView;
import org.velvalio.vibereader.view.adapter.VibeGradebookAdapter;
import org.velvalio.vsmart.R;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VibeGradebookActivity extends Activity {
	/**
	 * Module id and user id from the launch extras; both stay null when there are no extras, and
	 * they are only sent with the back-press log.
	 */
	String module_id ;
	String userId;
	
    private VibeVSmartProfileView mProfileView;
	private VibeShelfBookListWrapper mVSmartBookListWrapper;
	
	/**
	 * Spinner choices; each list starts with an "All" or "None" entry at position 0, which the
	 * filters treat as no filter or no sort.
	 */
	private ArrayList<String> mSections;
	private ArrayList<String> mSubjects;
	private ArrayList<String> mSortByItems;
	
	/**
	 * Pixel width of each header column, in grade-column order, passed to the row adapter along
	 * with the rows.
	 */
	private ArrayList<Integer> mColumnWidthList;
	/**
	 * One entry for each section, student and subject combination parsed from the asset; it is
	 * also the exact list shown when both filters are "All".
	 */
	private ArrayList<VibeStudentGrade> mStudentGrades;
	/**
	 * Current spinner state; the two string filters must equal section and subject names exactly,
	 * and filter_sortby is the sort spinner position, where 0 means sort by student name.
	 */
	private String filter_section = "All";
	private String filter_subject = "All";
	private int filter_sortby = 0;
	    private VibeVSmartAPI userLogAPI;
	
    /**
     * Data must be loaded before the views, because the header columns, spinners and list are all
     * built from the parsed lists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gradebooks);	        
        setupData();
        setupViews();
    }

    
    
    @Override
    protected void onPause() {
        super.onPause();
        // Sets the fade animation used for the transition as this screen is left.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
    
    /**
     * Cancelled or failed results return early; otherwise the request code picks which
     * profile-view step handles the returned photo or crop data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if (resultCode != RESULT_OK) {
            return;
        }
        
    	switch (requestCode) {
        	case VibeConstants.PICK_FROM_CAMERA:
        		Log.d("TEST", "===== PICK_FROM_CAMERA =====");
        		mProfileView.pickFromCamera();
        		break;
        		
        	case VibeConstants.CROP_FROM_CAMERA:
        		Log.d("TEST", "===== CROP_FROM_CAMERA =====");
        		mProfileView.cropFromCamera(data);
        		break;
        		
        	case VibeConstants.PICK_FROM_FILE:
        		Log.d("TEST", "===== PICK_FROM_FILE =====");
        		mProfileView.pickFromFile(data);
        		break;
    	}
    }
    
    /**
     * The extras bundle may be missing, but the serialized book-list wrapper is read and used at
     * once, so launching without that extra fails here.
     */
    private void setupData() {
        userLogAPI = new VibeVSmartAPI(this);

    	Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            module_id = bundle.getString("module_type_id");
            userId = bundle.getString("user_id");
        }

        mVSmartBookListWrapper = (VibeShelfBookListWrapper) getIntent().getSerializableExtra("shelf_booklist_wrapper");
        Log.d("TEST", "===== VibeGradebookActivity::setupData() vsmart books: " + mVSmartBookListWrapper.getBookList().size());

        
        // One shared timestamp for every sample quiz below.
        Date mdate = new Date(2013 - 1900, 7, 31, 13, 30, 58);
        
        VibeStudentQuiz quiz0 = new VibeStudentQuiz(0, "Rizal", "Math", "Subtraction", "Student 1", 50, 50, mdate);
        VibeStudentQuiz quiz1 = new VibeStudentQuiz(1, "Rizal", "Science", "Ecosystem", "Student 2", 49, 50, mdate);
        VibeStudentQuiz quiz2 = new VibeStudentQuiz(2, "Rizal", "Science", "Ecosystem", "Student 3", 48, 50, mdate);
        VibeStudentQuiz quiz3 = new VibeStudentQuiz(3, "Rizal", "Math", "Subtraction", "Student 4", 41, 50, mdate);
        VibeStudentQuiz quiz4 = new VibeStudentQuiz(4, "Bonifacio", "Math", "Subtraction", "Student 5", 46, 50, mdate);
        VibeStudentQuiz quiz5 = new VibeStudentQuiz(5, "Bonifacio", "Science", "Ecosystem", "Student 6", 50, 50, mdate);
        VibeStudentQuiz quiz6 = new VibeStudentQuiz(6, "Bonifacio", "Math", "Subtraction", "Student 7", 44, 50, mdate);
        VibeStudentQuiz quiz7 = new VibeStudentQuiz(7, "Bonifacio", "Science", "Ecosystem", "Student 8", 43, 50, mdate);
        VibeStudentQuiz quiz8 = new VibeStudentQuiz(8, "Rizal", "Math", "Subtraction", "Student 2", 50, 50, mdate);
        VibeStudentQuiz quiz9 = new VibeStudentQuiz(9, "Rizal", "Math", "Subtraction", "Student 1", 50, 50, mdate);
        VibeStudentQuiz quiz10 = new VibeStudentQuiz(10, "Bonifacio", "Science", "Ecosystem", "Student 8", 43, 50, mdate);
        VibeStudentQuiz quiz11 = new VibeStudentQuiz(11, "Bonifacio", "Science", "Ecosystem", "Student 8", 43, 50, mdate);
        VibeStudentQuiz quiz12 = new VibeStudentQuiz(12, "Rizal", "Science", "Ecosystem", "Student 3", 48, 50, mdate);
        VibeStudentQuiz quiz13 = new VibeStudentQuiz(13, "Rizal", "Science", "Ecosystem", "Student 3", 48, 50, mdate);
        VibeStudentQuiz quiz14 = new VibeStudentQuiz(14, "Rizal", "Science", "Ecosystem", "Student 3", 48, 50, mdate);
        
        // The database is opened around the inserts and closed before parsing; the rows shown on
        // screen come from the JSON asset, not from these quiz records.
        VibeReaderDB.openDatabase();
        VibeStudentQuizDB.insertQuizIfNotExist(quiz0);
        VibeStudentQuizDB.insertQuizIfNotExist(quiz1);
        VibeStudentQuizDB.insertQuizIfNotExist(quiz2);
        VibeStudentQuizDB.insertQuizIfNotExist(quiz3);
        VibeStudentQuizDB.insertQuizIfNotExist(quiz4);
        VibeStudentQuizDB.insertQuizIfNotExist(quiz5);
        VibeStudentQuizDB.insertQuizIfNotExist(quiz6);
        VibeStudentQuizDB.insertQuizIfNotExist(quiz7);
        VibeStudentQuizDB.insertQuizIfNotExist(quiz8);
        VibeStudentQuizDB.insertQuizIfNotExist(quiz9);
        VibeStudentQuizDB.insertQuizIfNotExist(quiz10);
        VibeStudentQuizDB.insertQuizIfNotExist(quiz11);
        VibeStudentQuizDB.insertQuizIfNotExist(quiz12);
        VibeStudentQuizDB.insertQuizIfNotExist(quiz13);
        VibeStudentQuizDB.insertQuizIfNotExist(quiz14);
        
        VibeReaderDB.closeDatabase();
                
        parseJSONData();
    }
    
    /**
     * Reads the XML sample asset. Each sections element holds name children, which become section
     * filter entries, and students children. For each students child, the first name child is
     * logged, and its grades children are walked one element at a time, collecting each distinct
     * subject value. Any earlier grade list is replaced by a new empty one.
     */
    private void parseXmlData() {
        AssetManager assetManager = getAssets();
        mStudentGrades = new ArrayList<VibeStudentGrade>();
        
        try {
        	mSections = new ArrayList<String>();
        	mSubjects = new ArrayList<String>();
        	mSections.add("All");
        	mSubjects.add("All");

        	InputStream inputStream = assetManager.open("gradebook_xml_sample.xml");
			Document doc = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder().
                    parse(inputStream);

			NodeList sectionsNodes = doc.getElementsByTagName("sections");
			String temp = "--- sectionsNodes: " + sectionsNodes.getLength();
			Log.d("TEST", temp);
			
			for (int i = 0; i < sectionsNodes.getLength(); i++) {
				Node sectionsNode = sectionsNodes.item(i);
				NodeList sectionNodes = sectionsNode.getChildNodes();
				
				for (int j = 0; j < sectionNodes.getLength(); j++) {
					Node sectionNode = sectionNodes.item(j);
					
					// Node names match by substring after lowercasing, so an element such as
					// "sectionName" also counts as a name node.
					if (sectionNode.getNodeName().toLowerCase().contains("name")) {
						Log.d("TEST", " ");
						temp = "========== SECTION: \"" + sectionNode.getTextContent() + "\" ==========";
						Log.d("TEST", temp);
						
						mSections.add(sectionNode.getTextContent());

					} else if (sectionNode.getNodeName().toLowerCase().contains("students")) {
						NodeList studentNodes = sectionNode.getChildNodes();
						
						for (int k = 0; k < studentNodes.getLength(); k++) {
							Node studentNode = studentNodes.item(k);

							if (studentNode.getNodeName().toLowerCase().contains("name")) {
								Log.d("TEST", " ");
								temp = "   Name: " + studentNode.getTextContent();
								Log.d("TEST", temp);
								// Stop after the first name node
								k = studentNodes.getLength();
							}
						}
						
						Log.d("TEST", "   Grades: ");
						for (int k = 0; k < studentNodes.getLength(); k++) {
							Node studentNode = studentNodes.item(k);
							
							if (studentNode.getNodeName().toLowerCase().contains("grades")) {
								Log.d("TEST", "   --- ");
								
								ArrayList<VibeGradeColumns> columns = new ArrayList<VibeGradeColumns>();
								
								NodeList columnNodes = studentNodes.item(k).getChildNodes();
								for (int m = 0; m < columnNodes.getLength(); m++) {
									String name = columnNodes.item(m).getNodeName();
									String value = columnNodes.item(m).getTextContent();
									
									// Whitespace between elements comes through as "#text" nodes;
									// they are kept out of the columns but still reach the subject
									// check below, which never matches them.
									if (!name.equalsIgnoreCase("#text")) {
										temp = "      " + name + ": " + value;
										Log.d("TEST", temp);
										
										columns.add(new VibeGradeColumns(0, name, value));
									}
									
									if (name.equalsIgnoreCase("subject")) {
										if (!mSubjects.contains(value)) mSubjects.add(value);
									}
								}
							}
						}
					}
				}
			}
        }
		catch (Exception e)
		{
			// Any parse or I/O error is printed and ends the walk, keeping whatever sections and
			// subjects were already added.
			e.printStackTrace();
        }
        String temp = " ";
        Log.d("TEST", temp);
        temp = "--- mStudentGrades: " + mStudentGrades.size();
        Log.d("TEST", temp);
    }
    
    /**
     * Reads the whole JSON asset into a string and walks gradebook.sections[]. Each section has a
     * name and students[], each student has a name and grades[], and each grade entry has a
     * subject object with a value and a columns object that maps column names to objects with id
     * and value. Each grade entry that has at least one column adds one VibeStudentGrade.
     */
    private void parseJSONData() {
        String temp = " ";
        Log.d("TEST", temp);
        temp = "==================================================";
        Log.d("TEST", temp);

        AssetManager assetManager = getAssets();
        // All three lists are created anew, so a parse replaces earlier data; "All" goes first as
        // the no-filter choice.
        mStudentGrades = new ArrayList<VibeStudentGrade>();
        
        mSections = new ArrayList<String>();
        mSubjects = new ArrayList<String>();
        mSections.add("All");
        mSubjects.add("All");
        
		try {
			InputStream inputStream = assetManager.open("gradebook_json_sample.txt");
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			reader.close();
			String jsonString = sb.toString();
			
			// getJSONObject, getJSONArray and getString throw when a key is missing, which jumps
			// to the catch and ends the whole parse, so rows added before the bad entry stay and
			// later sections are lost.
			JSONObject jObj = new JSONObject(jsonString);
			JSONObject gbObj = jObj.getJSONObject("gradebook");
			JSONArray sectionsObj = gbObj.getJSONArray("sections");
			
			JSONArray students;
			JSONArray subjects;
			
			for (int i = 0; i < sectionsObj.length(); i++) {
				temp = " ";
				Log.d("TEST", temp);
				temp = "--- SECTION: " + sectionsObj.getJSONObject(i).getString("name");
				Log.d("TEST", temp);
				
				String sectionName = sectionsObj.getJSONObject(i).getString("name");
				// Section names are added as they are met, so a name that repeats across sections
				// appears twice in the spinner; subjects below are only added once.
				mSections.add(sectionName);
				
				students = sectionsObj.getJSONObject(i).getJSONArray("students");
				for (int j = 0; j < students.length(); j++) {
					temp = "--- Student: " + students.getJSONObject(j).getString("name");
					Log.d("TEST", temp);

					String studentName = students.getJSONObject(j).getString("name");
					
					subjects = students.getJSONObject(j).getJSONArray("grades");
					for (int k = 0; k < subjects.length(); k++) {
						temp = "--- GRADES:" ;
						Log.d("TEST", temp);
						
						String subjectName = subjects.getJSONObject(k).getJSONObject("subject").getString("value");
					
						temp = "---    subject: " + subjectName;
						Log.d("TEST", temp);
						
						// An empty subject value is stored and listed as "N/A", so such rows can
						// still be picked with the subject filter.
						if (subjectName.isEmpty() || subjectName == null) {
							subjectName = "N/A";
							if (!mSubjects.contains(subjectName)) mSubjects.add(subjectName);
						} else {
							if (!mSubjects.contains(subjectName)) mSubjects.add(subjectName);
						}
						JSONObject ssObj = subjects.getJSONObject(k).getJSONObject("columns");
						
						ArrayList<VibeGradeColumns> columns = new ArrayList<VibeGradeColumns>();
						// columns.size() - size of this list should be consistent for
						// every student
						
						JSONArray columnKeys = ssObj.names();
						
						temp = "---    columns: ";
						Log.d("TEST", temp);
						for (int l = 0; l < columnKeys.length(); l++) {
							String key = columnKeys.getString(l);
							JSONObject colObj = ssObj.getJSONObject(key);
							int id = colObj.getInt("id");
							String value = colObj.getString("value");

							temp = "---       [" + id + "]" + " " + key + ": " + value;
							Log.d("TEST", temp);
							
							columns.add(new VibeGradeColumns(id, key, value));
						}
						
						// Ids are compared as text, so ids 3 and 12 compare as "3" and "12" and 12
						// comes first; setupColumns and the sort spinner both index columns by
						// this order.
						Collections.sort(columns, new Comparator<VibeGradeColumns>() {
							public int compare(VibeGradeColumns s1, VibeGradeColumns s2) {
								return (s1.getId() + "").compareToIgnoreCase(s2.getId() + "");
							}
						});
						
						// A grade entry with an empty columns object adds no row.
						if (sectionName == null || studentName == null || columns.size() <= 0) { // skip this
							
						} else {
							mStudentGrades.add(new VibeStudentGrade(sectionName, subjectName, studentName, columns));							
						}

					}
				}
			}

		} catch (Exception e) {
            Log.d("TEST", "===== ERROR IN PARSING JSON =====");
			e.printStackTrace();
		}
        
        temp = "==================================================";
        Log.d("TEST", temp);
        temp = " ";
        Log.d("TEST", temp);
    }
    
    /**
     * The headers are built first so that mColumnWidthList exists when setupListView creates the
     * adapter; the portrait check decides whether the profile panel starts shown.
     */
    private void setupViews() {
    	setupProfileViewBox();
    	setupColumns();
        setupListView();
        setupSpinners();
        setupLowerMenuBar();
        
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			showProfileState();
		}
		else
		{
			hideProfileInfo();
		}
    }
    
    /**
     * Needs at least one parsed grade, since the header names and sort options come from the first
     * record, and every record is expected to have the same columns in the same order. With
     * columns named quiz and exam, the sort spinner reads None, quiz, exam.
     */
    private void setupColumns() {
    	ArrayList<String> gradeNameList = new ArrayList<String>();
    	mSortByItems = new ArrayList<String>();
    	mSortByItems.add("None");
    	ArrayList<VibeGradeColumns> gradeList = mStudentGrades.get(0).getGradeList();
    	for (int i = 0; i < gradeList.size(); i++) {
    		Log.d("TEST", gradeList.get(i).getName());
    		gradeNameList.add(gradeList.get(i).getName());
    		mSortByItems.add(gradeList.get(i).getName());
    	}
    	
    	LinearLayout headerBar = (LinearLayout) findViewById(R.id.gradebook_listview_header);
    	
    	mColumnWidthList = new ArrayList<Integer>();
    	
    	for (int i = 0; i < gradeNameList.size(); i++) {
	    	ImageView divider = new ImageView(VibeGradebookActivity.this);
	    	divider.setBackgroundColor(Color.WHITE);
			// Each column adds a 2-pixel-wide, full-height white divider, followed by its header
			// text.
			headerBar.addView(divider, 2, LayoutParams.FILL_PARENT);

            TextView header = new TextView(this);

            header.setText(gradeNameList.get(i).toUpperCase());
            header.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            header.setPadding(25, 0, 25, 0);
            header.setTextColor(Color.parseColor("#E66D21"));
            header.setMaxLines(2);
            
            // Width is 20 pixels per character of the column name, so "quiz" gets 80; the 25-pixel
            // padding on each side falls inside that width.
            int width = 20 * (gradeNameList.get(i).length());
            Log.d("TEST", "+++ " + i + " " + width);
            headerBar.addView(header, width, LayoutParams.WRAP_CONTENT);
            
            mColumnWidthList.add(width);
        }
    }
    
	private void setupProfileViewBox(){
        // Needs the book-list wrapper read in setupData; the profile view gets the layout
        // container and the book list.
        mProfileView = new VibeVSmartProfileView(this, (RelativeLayout) findViewById(R.id.vsmart_profile_view), mVSmartBookListWrapper.getBookList());
        mProfileView.setupViews();
	}

    /**
     * The adapters wrap the lists built during parsing. Each listener stores the new choice and
     * rebuilds the list; when nothing is selected, the filter is only reset and the list is not
     * rebuilt.
     */
    private void setupSpinners() {
    	ArrayAdapter<String> sectionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mSections);
    	sectionAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
    
    	ArrayAdapter<String> subjectAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mSubjects);
    	subjectAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
    	
    	ArrayAdapter<String> sortByAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mSortByItems);
    	sortByAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
    	
        Spinner sections = (Spinner) findViewById(R.id.gradebook_section_spinner);
        Spinner subjects = (Spinner) findViewById(R.id.gradebook_subject_spinner);
        Spinner sortby = (Spinner) findViewById(R.id.gradebook_sortby_spinner);
        
        sections.setAdapter(sectionAdapter);
        subjects.setAdapter(subjectAdapter);
        sortby.setAdapter(sortByAdapter);
        
        sections.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				filter_section = (String) parent.getItemAtPosition(position);
				Log.d("TEST", ">>>> filter_section = " + filter_section);
				setupListView();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				filter_section = "All";
			}
        });
        
        subjects.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				filter_subject = (String) parent.getItemAtPosition(position);
				Log.d("TEST", ">>>> filter_subject = " + filter_subject);
				setupListView();
			}            	
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				filter_subject = "All";
			}
        });
        
        sortby.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is kept as a number because sort position n matches grade column
				// n-1, after the "None" entry at 0.
				filter_sortby = position;
				Log.d("TEST", ">>>> filter_sortby = " + filter_sortby);
				setupListView();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				filter_sortby = 0;
			}
        });
    }
    
    /**
     * Registered on all five lower-bar buttons, but only home has an action, which finishes this
     * activity; clicks on the other four do nothing.
     */
    private View.OnClickListener LowerMenuOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
	            case R.id.lwr_bar_home:
	            	finish();
	                break;
            }
        }
    };
    
    private void setupLowerMenuBar() {
        findViewById(R.id.lwr_bar_calender).setOnClickListener(LowerMenuOnClickListener);
        findViewById(R.id.lwr_bar_notification).setOnClickListener(LowerMenuOnClickListener);
        findViewById(R.id.lwr_bar_home).setOnClickListener(LowerMenuOnClickListener);
        findViewById(R.id.lwr_bar_profile).setOnClickListener(LowerMenuOnClickListener);
        findViewById(R.id.lwr_bar_settings).setOnClickListener(LowerMenuOnClickListener); 
    }
    
    /**
     * Picks rows by the two filters, sorts them and sets a new adapter on the list, showing the
     * note view when no row passes. When both filters are "All", the list is mStudentGrades
     * itself, so the sort here reorders the stored data in place.
     */
    private void setupListView() 
    {
    	ArrayList<VibeStudentGrade> list = new ArrayList<VibeStudentGrade>(); 
    	
    	// The four branches cover each pair of filter states; a filter other than "All" must equal
    	// the row's section or subject exactly.
    	if (filter_section.equals("All") && filter_subject.equals("All")) {
    		list = mStudentGrades;
    	} else if (filter_section.equals("All") && !filter_subject.equals("All")) {
    		for (int i = 0; i < mStudentGrades.size(); i++) {
    			if (mStudentGrades.get(i).getSubject().equals(filter_subject)) {
    				list.add(mStudentGrades.get(i));
    			}
    		}
    	} else if (!filter_section.equals("All") && filter_subject.equals("All")) {
    		for (int i = 0; i < mStudentGrades.size(); i++) {
    			if (mStudentGrades.get(i).getSectionName().equals(filter_section)) {
    				list.add(mStudentGrades.get(i));
    			}
    		}
    	} else if (!filter_section.equals("All") && !filter_subject.equals("All")) {
    		for (int i = 0; i < mStudentGrades.size(); i++) {
    			if (mStudentGrades.get(i).getSectionName().equals(filter_section)
    					&& mStudentGrades.get(i).getSubject().equals(filter_subject)) {
    				list.add(mStudentGrades.get(i));
    			}
    		}
    	}
    	
    	// Sort position n compares the toString text of each row's column n-1, ignoring case, then
    	// reverses the list for descending order.
    	if (filter_sortby > 0) {
    		Collections.sort(list, new Comparator<VibeStudentGrade>() {
    			public int compare(VibeStudentGrade s1, VibeStudentGrade s2) {
    				return s1.getGradeList().get(filter_sortby-1).toString().compareToIgnoreCase(
    						s2.getGradeList().get(filter_sortby-1).toString());
    			}
    		});
    		Collections.reverse(list);
    	} else {
    		// Position 0 orders rows by student name, ascending and ignoring case.
    		Collections.sort(list, new Comparator<VibeStudentGrade>() {
    			public int compare(VibeStudentGrade s1, VibeStudentGrade s2) {
    				return s1.getStudentName().toLowerCase().compareToIgnoreCase(s2.getStudentName().toLowerCase());
    			}
    		});
    	}
    	
    	Log.d("TEST", ">>>> mStudentGrades.size() = " + mStudentGrades.size());
    	ListView test = ((ListView) findViewById(R.id.gradebook_listview_body));
        test.setAdapter(new VibeGradebookAdapter(VibeGradebookActivity.this, list, mColumnWidthList));
      
        // The note view is hidden whenever at least one row is shown.
        if (list.size() > 0)
        {
        	findViewById(R.id.gradebook_listview_note).setVisibility(View.GONE);
        }
        else
        {
        	findViewById(R.id.gradebook_listview_note).setVisibility(View.VISIBLE);
        }
    }
               
    
        //BACK PRESS METHOD
    @Override
    public void onBackPressed() {
        // The log post needs a network connection and is skipped when offline; back navigation
        // goes ahead either way.
        Log.d("TEST", "[VibeVSmartSocialStreamActivity onBackpress]---->>");
        if (VibeConnectionUtility.isOnline(this)) {
            userLogAPI.postLogActivities(String.valueOf(userId), module_id, "return to Dashboard via ANDROID");
        }
        
        super.onBackPressed();
    }
    
	/**
	 * Used in landscape: passes false to the profile settings object's setProfileVisibility and
	 * hides the panel.
	 */
	public void hideProfileInfo()
	{
		VibeVSmartProfile userLogAPI = new VibeVSmartProfile(this);
		userLogAPI.setProfileVisibility(false);
		mProfileView.hideProfile();
	}
	
	/**
	 * Used in portrait: passes the flag from getProfileFlag back into setProfileVisibility, then
	 * shows the panel.
	 */
	public void showProfileState()
	{
		VibeVSmartProfile userLogAPI = new VibeVSmartProfile(this);
		userLogAPI.setProfileVisibility(userLogAPI.getProfileFlag());
		
		mProfileView.showProfile();
	}

}
