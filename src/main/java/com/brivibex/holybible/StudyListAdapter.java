/*
 * Binds StudyRowData to two-line list rows. DataType 1 rows show a group name, the owner and a
 * highlighted background. DataType 2 rows show a study name and date with the normal selector.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class StudyListAdapter extends ArrayAdapter<StudyRowData>{
	
	private Context context;
	/**
	 * Static, so every instance's getView reads the list of the last adapter constructed.
	 */
	private static ArrayList<StudyRowData> data;
	int layoutResourceId;
	
	public StudyListAdapter(Context context, int layoutResourceId, ArrayList<StudyRowData> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        StudyListAdapter.data = data;   
    }
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        DataHolder DH=null;
        if(row == null){
        	LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row=inflater.inflate(layoutResourceId, parent, false);
            DH=new DataHolder();
            DH.GSN=(TextView)row.findViewById(R.id.GSN);
            DH.SMD=(TextView)row.findViewById(R.id.SMD);         
            row.setTag(DH);
        }else{
            DH = (DataHolder)row.getTag();
        }
        StudyRowData Form=data.get(position);
        if(Form.DataType==1){
            DH.GSN.setText(Form.GroupName);
            String RN="";
            // A real name is appended in parentheses only when non-empty; for example, user "u1"
            // with an empty real name shows "by: u1".
            if(Form.RealName.length()!=0){RN=" ("+Form.RealName+")";}
            DH.SMD.setText("by: "+Form.UserName+RN);
        	// The background is set on every bind so a recycled row switches correctly between the
        	// two selectors.
        	row.setBackgroundResource(R.drawable.listselectorhl2d);
        	
        }else if(Form.DataType==2){
        	DH.GSN.setText(Form.StudyName);
            DH.SMD.setText(Form.Date);
        	row.setBackgroundResource(R.drawable.listselector);
        }
        return row;
    }
	static class DataHolder {

        TextView GSN;
        TextView SMD;
    	 
    }
}
