/*
 * Narrows the document folder to preset documents with a preset-specific save prompt, and converts
 * JSyn EnvelopePoints to and from token-separated text.
 */
package com.galdetia.app;

import com.alletro.util.Resources;
import com.softsynth.jsyn.EnvelopePoints;

import java.util.StringTokenizer;

public class Presets extends ApplicationSupport {
	public static final String FOLDER_NAME = "Presets";
	
	/**
	 * Constructor for Presets
	 */
	public Presets(String mainClass) 
	{
		super(mainClass, FOLDER_NAME, SFDocument.PRESET_DOCTYPE);
	}

	@Override
	public void handleSavePreset(String data)
	{
		super.handleSavePreset(data, Resources.getString("APP.PresetSaveText"));
	}
	
	public static EnvelopePoints parseEnvelopePoints(String value) throws NumberFormatException 
	{
		return parseEnvelopePoints(value, " ");
	}
	
	/**
	 * Reads tokens as name, maximum value, then x,y pairs: "amp 1.0 0,0 0.5,1" gives name amp,
	 * maximum 1.0 and points (0,0) and (0.5,1). A pair with only one number keeps 0 as its y,
	 * numbers past the second are ignored, and a malformed number throws NumberFormatException.
	 */
	public static EnvelopePoints parseEnvelopePoints(String value, String mainToken) throws NumberFormatException 
	{
		EnvelopePoints points = new EnvelopePoints();
		StringTokenizer st = new StringTokenizer(value, mainToken);
		int count = 0;
		
		while (st.hasMoreTokens())
		{
			String item = st.nextToken();
			
			if (count==0) 
			{
				points.setName(item);
			} 
			else if (count==1) 
			{
				double max = Double.parseDouble(item);
				points.setMaximumValue(max);
			} 
			else if (count > 1)
			{
				StringTokenizer ct = new StringTokenizer(item, ",");
				double[] p = new double[2];
				int i = 0;
				while (ct.hasMoreTokens()) 
				{
					p[i] = Double.parseDouble(ct.nextToken());
					if (++i > 1) break;
				}
				
				points.add(p[0], p[1]);
			}
			
			count ++;
		}
		
		return points;
	}
	
	public static String pointsToString(EnvelopePoints points) 
	{
		return pointsToString(points, " ");
	}
	
	/**
	 * Writes only the point pairs, as floats, each followed by the token, for example "0.0,0.0
	 * 0.5,1.0 ". The name and maximum that parseEnvelopePoints expects first are not written.
	 */
	public static String pointsToString(EnvelopePoints points, String token) 
	{
		String data = "";
		
		if (points != null) 
		{
			for (int i=0;i<points.size();i++) 
			{
				double[] p = points.getPoint(i);
				data+= (float)p[0]+","+(float)p[1]+token;
			}
		}
		
		return data;
	}
}
