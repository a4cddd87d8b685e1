/*
 * Builds the help screen from two parallel string arrays, headers and bodies, into InstructionData
 * entries. Each entry is coloured by its index range, then shown through InstructionsAdapter.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class Instructions extends Activity 
{
	private static InstructionsAdapter IAdapter;
	private static ArrayList<InstructionData> Instructions;
	private static Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.instructions);
	    context = this;
	    if(!GlobalUtils.stateCheck(context))return;
	    GlobalUtils.setImmersionOptions(context);
	    setDataAndList();
	}
	
	public static void setDataAndList()
	{
		setData();
		setList();
	}
	
	private static void setData()
	{
		String[] H = context.getResources().getStringArray(R.array.headers);
		String[] B = context.getResources().getStringArray(R.array.bodies);
		Instructions = new ArrayList<InstructionData>();
		// Index i pairs headers and bodies, so the bodies array needs at least as many entries as
		// headers.
		for(int i = 0; i < H.length; i++)
		{
			InstructionData d = new InstructionData();
			d.Header = H[i];
			d.Body = B[i];
			d.HintColor = getGroupHintColor(i);
			Instructions.add(d);
		}
	}
	
	private static void setList()
	{
		ListView LV = (ListView)((Activity)context).findViewById(R.id.Instructions);
		IAdapter = new InstructionsAdapter(context, R.layout.instructionrow, Instructions);
		LV.setAdapter(IAdapter);
	}

	public static void onFinish(View v)
	{
		((Activity)context).finish();
	}
	
	/**
	 * Maps index to colour group: 0-3 gives 2, 4-14 gives 0, 15-16 gives 4, 17-25 gives 1, 26-33
	 * gives 3, and 34 or more gives 4. For example, position 20 gives 1.
	 */
	private static int getGroupHintColor(int position)
	{
		int returnHint = 4;
		if(position<4)
		{
			returnHint = 2;
		}
		else if(position<15)
		{
			returnHint = 0;
		}
		else if(position<17)
		{
			returnHint=4;
		}
		else if(position<26)
		{
			returnHint = 1;
		}
		else if(position<34)
		{
			returnHint = 3;
		}
		return returnHint;
	}
}
