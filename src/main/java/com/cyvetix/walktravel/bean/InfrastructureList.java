/*
 * Builds a list of Infrastructure beans from a JSON array read off a stream, one per element in
 * array order. parse joins the stream's lines into one string, parses it as a JSONArray and sets
 * eleven values per object: ID through setId, which Infrastructure does not declare itself, and
 * the ten fields that Infrastructure does declare.
 */
package com.cyvetix.walktravel.bean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础设施实体列表
 *
 */
public class InfrastructureList extends Entity {
	
	private static final long serialVersionUID = 1L;
	private List<Infrastructure> infrastructureList = new ArrayList<Infrastructure>();
	
	/**
	 * Returns the backing list itself rather than a copy.
	 */
	public List<Infrastructure> getInfrastructureList() {
		return infrastructureList;
	}
	
	public static InfrastructureList parse(InputStream inputStream) throws IOException, JSONException
	{
		StringBuilder sBuilder = new StringBuilder();
		InfrastructureList infrastructureList = new InfrastructureList();
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		// Lines are appended with no separator, since readLine strips terminators.
		String line = br.readLine();
		while(line!=null){
			sBuilder.append(line);
			line = br.readLine();
		}
		JSONArray jsonArray = new JSONArray(sBuilder.toString());
		for(int i=0;i<jsonArray.length();i++){
			JSONObject infrastructureinfo = jsonArray.getJSONObject(i);
			Infrastructure infrastructure = new Infrastructure();
			// Any absent key makes getString throw JSONException, so the call returns no list at
			// all rather than a partial one.
			infrastructure.setPreview(infrastructureinfo.getString("Preview"));
			infrastructure.setId(infrastructureinfo.getString("ID"));
			infrastructure.setScenicRegionID(infrastructureinfo.getString("ScenicRegionID"));
			infrastructure.setName(infrastructureinfo.getString("Name"));
			infrastructure.setScenicRegionTelephone(infrastructureinfo.getString("ScenicRegionTelephone"));
			infrastructure.setScenicRegionAddress(infrastructureinfo.getString("ScenicRegionAddress"));
			infrastructure.setScenicRegionName(infrastructureinfo.getString("ScenicRegionName"));
			infrastructure.setScenicRegionGrade(infrastructureinfo.getString("ScenicRegionGrade"));
			// The order of these setter calls carries no meaning; each writes an independent
			// field.
			infrastructure.setGeography(infrastructureinfo.getString("Geography"));
			infrastructure.setTypeID(infrastructureinfo.getString("TypeID"));
			infrastructure.setTypeName(infrastructureinfo.getString("TypeName"));
			infrastructureList.getInfrastructureList().add(infrastructure);
		}
		return infrastructureList;
	}
}
