/*
 * Lets the user set the SIP server address as an ip and a port, stored in preferences as setIp and
 * setIpPort, and keeps a history of saved pairs as a JSON array of ip:port strings under
 * Alliplist. Tapping a history row fills the two fields. Submitting requires both fields, saves
 * them, adds the pair to the history and asks SipManager for its server list again before closing.
 */
package com.evnelix.more.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmevik.sip.SipManager;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.toast.DialogUtil;
import com.evnelix.more.adapter.IpListAdapter;
import com.evnelix.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SetIpActivity extends BaseActivity{
	
	private Button leftButton,subButton;
	EditText ipEdit,portEdit;
	SharePreferenceHelp preferences = SharePreferenceHelp.getInstance(this);
	List<String> ipList = new ArrayList<String>();
	IpListAdapter ipListAdapter;
	Gson gson = new Gson();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setip_layout); 
		String strList = preferences.getStringValue("Alliplist");
		if(!ConstellationUtils.isBlank(strList)){
			// History parsed from the stored JSON; with nothing stored it stays an empty list.
			ipList = gson.fromJson(strList, new TypeToken<List<String>>(){}.getType());
		}
		
		((TextView) findViewById(R.id.titleTextView)).setText("设置ip");
		ListView ipListView = (ListView) findViewById(R.id.listview_setip);
		ipListAdapter = new IpListAdapter(this, ipList);
		ipListView.setAdapter(ipListAdapter);
		ipListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String listtext = ipList.get(position);
				if(!ConstellationUtils.isBlank(listtext)){
					// Rows have the form ip:port, so a split gives two parts; an entry without a
					// colon fills nothing, and a blank part leaves its field as it was.
					String[] textip = listtext.split(":");
					if(textip.length>1){
						String ip = textip[0];
						if(!ConstellationUtils.isBlank(ip)){
							ipEdit.setText(ip);
						}
						String pro = textip[1];
						if(!ConstellationUtils.isBlank(pro)){
							portEdit.setText(pro);
						}
					}
				}
			}
		});
		
		leftButton = (Button)findViewById(R.id.leftButton);
		subButton = (Button)findViewById(R.id.btn_sub);
		ipEdit = (EditText) findViewById(R.id.setIp);
		portEdit = (EditText) findViewById(R.id.setIpPort);
		String ip = preferences.getStringValue("setIp");
		String port = preferences.getStringValue("setIpPort");
		ipEdit.setText(ip);
		portEdit.setText(port);
		subButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!ConstellationUtils.isBlank(ipEdit.getText().toString()) && !ConstellationUtils.isBlank(portEdit.getText().toString())){
					String ip = ipEdit.getText().toString();
					String port = portEdit.getText().toString();
					preferences.setStringValue("setIp", ip);
					preferences.setStringValue("setIpPort", port);
					// The duplicate check is an exact string match on ip:port, so a saved pair is
					// not stored twice, and the history is written back only when a new pair is
					// added.
					boolean isadd = true;
					if(ipList.size()>0){
						for(int i=0;i<ipList.size();i++){
							if(ipList.get(i).equals(ip+":"+port)){
								isadd = false;
								break;
							}	
						}
					}
					if(isadd){
						ipList.add(ip+":"+port);
						String str = gson.toJson(ipList);
						preferences.setStringValue("Alliplist", str);
					}
					DialogUtil.showToast(SetIpActivity.this, null, "设置成功", 1);
					// After saving, SipManager's server ip list is requested again and the screen
					// closes.
					SipManager.getInstance().getServerIpList(1);
					SetIpActivity.this.finish();
				}else{
					DialogUtil.showToast(SetIpActivity.this, null, "ip端口不能为空", 1);
				}
			}
		});
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SetIpActivity.this.finish();
			}
		});
	}

}
