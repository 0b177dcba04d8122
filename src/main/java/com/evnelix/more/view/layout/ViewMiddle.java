/*
 * Builds a two-pane picker: a left list of ten fixed categories, each with an icon, and a right
 * list showing the sub-items of the active category. initViews fills the data, wires one
 * ChoiceAdapter per list and seeds category 0 and its first sub-item as the default. Tapping a
 * category refills the shared blockNames list. Tapping a sub-item builds a text from
 * selectedCategory and that item and passes it to the AreaSelectListener. selectArea restores an
 * earlier choice by matching names, then scrolls both lists.
 */
package com.evnelix.more.view.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evnelix.R;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 职业(地区)
 */
public class ViewMiddle extends LinearLayout{
	
	/** 父级列表Item */
	private ArrayList<String> categoryNames= new ArrayList<String>();
	/** 父级列表Item对应的图标 */
	private ArrayList<Integer> categoryIcons = new ArrayList<Integer>();
	/** 父级列表 */
	private ListView categoryListView;
	
	/** 子级列表Item */
	private LinkedList<String> blockNames =  new LinkedList<String>();
	/** 子级列表对应 */
	private SparseArray<LinkedList<String>> blocksByCategory = new SparseArray<LinkedList<String>>();
	/**
	 * The right list's adapter is built over blockNames, which is never reassigned; it is refilled
	 * in place (clear then addAll), followed by notifyDataSetChanged, whenever the category
	 * changes.
	 */
	private ListView blockListView;

	/** 父级Adapter */
	private ChoiceAdapter categoryAdapter;
	/** 子级Adapter */
	private ChoiceAdapter blockAdapter;
	
	/** 默认父级Position */
	private int categoryIndex = 0;
	/** 默认子级Position */
	private int blockIndex = 0;
	
	/**
	 * Starts as the placeholder and becomes the default sub-item's name during initViews. After a
	 * tap it is either the category alone or category-dash-item.
	 */
	private String selectedText = "不限";
	/**
	 * Read by the sub-item click handler to build selectedText. It is set on startup, on each
	 * category tap and by selectArea.
	 */
	private String selectedCategory = "";
	
	public interface AreaSelectListener{
		void onSelect(String args);
	}
	
	/**
	 * Restores a selection by name: it finds showArea among the categories, loads and marks it,
	 * then finds the trimmed showBlock among the loaded sub-items. For example, selectArea("金融保险",
	 * "银行") gives categoryIndex 1 and blockIndex 3. The value "0" instead resets both indexes to 0
	 * and reloads category 0. A null argument changes nothing.
	 */
	public void selectArea(String showArea,String showBlock){
		if(showArea == null || showBlock == null){
			return;
		}
		if(!"0".equals(showArea)){
			for(int index=0;index<categoryNames.size();++index){
				String listArea = categoryNames.get(index);
				if(listArea.equals(showArea)){
					categoryAdapter.select(index);
					blockNames.clear();
					// Keys run 0 to 9 with no gaps, so comparing against size() is the same as
					// checking that the key exists.
					if(index < blocksByCategory.size()){
						blockNames.addAll(blocksByCategory.get(index));
					}
					blockAdapter.notifyDataSetChanged();
					categoryIndex = index;
					selectedCategory = categoryNames.get(categoryIndex);
					break;
				}
			}
			// This runs even when no category matched, and then searches whatever sub-items are
			// already shown. The loop variable shadows the field, hence this.blockIndex.
			for(int blockIndex=0;blockIndex<blockNames.size();++blockIndex){
				String checkedBlock = blockNames.get(blockIndex);
				if(checkedBlock.equals(showBlock.trim())){
					blockAdapter.select(blockIndex);
					this.blockIndex = blockIndex;
					break;
				}
			}
		}else{
			categoryIndex = 0;
			selectedCategory = categoryNames.get(categoryIndex);
			blockNames.clear();
			blockNames.addAll(blocksByCategory.get(categoryIndex));
			blockAdapter.notifyDataSetChanged();
			blockIndex = 0;
		}
		
		refreshSelection();
		
	}

	private AreaSelectListener selectListener;
	
	public ViewMiddle(Context context) {
		super(context);
		initViews(context);
	}
	
	public ViewMiddle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	/**
	 * This runs from each constructor, so both adapters exist before selectArea or any click.
	 */
	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	private void initViews(final Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		// attachToRoot is true, so the layout's views become children of this view and
		// findViewById below finds them.
		inflater.inflate(com.evnelix.R.layout.view_region,this,true);
		
		categoryListView = (ListView) findViewById(com.evnelix.R.id.listView);
		blockListView = (ListView) findViewById(com.evnelix.R.id.listView2);
		
		// Returning true for ACTION_MOVE swallows drags before the ListView sees them, so the list
		// does not scroll by finger. Other actions return false and get normal handling such as
		// taps.
		categoryListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					return true;

				default:
					break;
				}
				return false;
			}
		});
		
		// Same move-swallowing rule as the category list.
		blockListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					return true;

				default:
					break;
				}
				return false;
			}
		});
		
		String[] categoryStrs = null;
		// Each pass adds one name and one icon in the same order, so index i of categoryNames and
		// categoryIcons and key i of blocksByCategory describe one category. Sub-items are split
		// on commas only, so "股票/基金" stays one entry.
		for(int i=0;i< 10;++i){
			LinkedList<String> blocks = new LinkedList<String>();
			if(i == 0){
				String categoryName = "信息技术";
				categoryNames.add(categoryName);
				categoryIcons.add(R.drawable.ms_zhiye_it);
				categoryStrs = "互联网,IT,通讯,电信运营,网络游戏".split(",");
				for(String tStr:categoryStrs){
					blocks.add(tStr);
				}
			}else if(i == 1){
				String categoryName = "金融保险";
				categoryNames.add(categoryName);
				categoryIcons.add(R.drawable.ms_zhiye_jin);
				categoryStrs = "投资,股票/基金,保险,银行,信托/担保".split(",");
				for(String tStr:categoryStrs){
					blocks.add(tStr);
				}
			}else if(i == 2){
				String categoryName = "商业服务";
				categoryNames.add(categoryName);
				categoryIcons.add(R.drawable.ms_zhiye_shang);
				categoryStrs = "咨询,个体经营,美容美发,旅游,酒店餐饮,休闲娱乐,贸易,汽车,房地产,物业管理,装修/装潢".split(",");
				for(String tStr:categoryStrs){
					blocks.add(tStr);
				}
			}else if(i == 3){
				String categoryName = "工程制造";
				categoryNames.add(categoryName);
				categoryIcons.add(R.drawable.ms_zhiye_gong);
				categoryStrs = "建筑,土木工程,机械制造,电子,生物医药,食品,服装,能源".split(",");
				for(String tStr:categoryStrs){
					blocks.add(tStr);
				}
			}else if(i == 4){
				String categoryName = "交通运输";
				categoryNames.add(categoryName);
				categoryIcons.add(R.drawable.ms_zhiye_jiao);
				categoryStrs = "航空,铁路,航运/船舶,公共交通,物流运输".split(",");
				for(String tStr:categoryStrs){
					blocks.add(tStr);
				}
			}else if(i == 5){
				String categoryName = "文化传媒";
				categoryNames.add(categoryName);
				categoryIcons.add(R.drawable.ms_zhiye_wen);
				categoryStrs = "媒体出版,设计,文化传播,广告创意,动漫,公关/会展,摄影".split(",");
				for(String tStr:categoryStrs){
					blocks.add(tStr);
				}
			}else if(i == 6){
				String categoryName = "娱乐体育";
				categoryNames.add(categoryName);
				categoryIcons.add(R.drawable.ms_zhiye_yi);
				categoryStrs = "影视,运动体育,音乐,模特".split(",");
				for(String tStr:categoryStrs){
					blocks.add(tStr);
				}
			}else if(i == 7){
				String categoryName = "公共事业";
				categoryNames.add(categoryName);
				categoryIcons.add(R.drawable.ms_zhiye_zheng);
				categoryStrs = "医疗,法律,教育,政府机关,科研,公益".split(",");
				for(String tStr:categoryStrs){
					blocks.add(tStr);
				}
			}else if(i == 8){
				// The last two categories hold one sub-item equal to their own name.
				String categoryName = "学生";
				categoryNames.add(categoryName);
				categoryIcons.add(R.drawable.ms_zhiye_xue);
				categoryStrs = "学生".split(",");
				for(String tStr:categoryStrs){
					blocks.add(tStr);
				}
			}else if(i == 9){
				String categoryName = "无";
				categoryNames.add(categoryName);
				categoryIcons.add(R.drawable.ms_zhiye_wu);
				categoryStrs = "无".split(",");
				for(String tStr:categoryStrs){
					blocks.add(tStr);
				}
			}
			
			blocksByCategory.put(i, blocks);
		}
		
		categoryAdapter = new ChoiceAdapter(context, categoryNames,com.evnelix.R.drawable.choose_item_bg,
				com.evnelix.R.drawable.choose_eara_item_selector,categoryIcons,"#000000",24);
		categoryAdapter.resetTextSize();
		categoryAdapter.setTextColor("#888888");
		categoryAdapter.markSelected(categoryIndex);
		categoryListView.setAdapter(categoryAdapter);
		
		categoryAdapter.setItemClickListener(new ChoiceAdapter.ItemClickListener() {
			
			@Override
			public void onItemClick(View v, int position) {
				// Refills the right list and records the name but leaves categoryIndex and
				// blockIndex alone; only selectArea changes those.
				if(position < blocksByCategory.size()){
					blockNames.clear();
					blockNames.addAll(blocksByCategory.get(position));
					blockAdapter.notifyDataSetChanged();
					
					selectedCategory = categoryNames.get(position);
				}
			}
		});
		
		// Preloads category 0's sub-items before blockAdapter is built over blockNames, so the
		// right pane is not empty at first display.
		if(categoryIndex < blocksByCategory.size()){
			blockNames.addAll(blocksByCategory.get(categoryIndex));
			selectedCategory = categoryNames.get(categoryIndex);
		}
		
		blockAdapter = new ChoiceAdapter(context, blockNames, com.evnelix.R.drawable.choose_plate_item_selector,
				com.evnelix.R.drawable.choose_plate_item_selector, null, "#000000", 32);
		blockAdapter.resetTextSize();
		blockAdapter.setTextColor("#000000");
		blockAdapter.markSelected(blockIndex);
		blockListView.setAdapter(blockAdapter);
		
		blockAdapter.setItemClickListener(new ChoiceAdapter.ItemClickListener() {
			
			@Override
			public void onItemClick(View v, int position) {
				// Matched by name. For these two categories the text is the category alone, which
				// avoids "学生-学生". Otherwise, position 1 under "信息技术" gives "信息技术-IT".
				if("学生".equals(selectedCategory) || "无".equals(selectedCategory)){
					selectedText = selectedCategory;
				}else{
					selectedText = selectedCategory + "-" + blockNames.get(position);
				}
				if(selectListener != null){
					selectListener.onSelect(selectedText);
				}
				
			}
		});
		
		// At startup the text is the bare default sub-item, such as "互联网", without the prefix a
		// tap adds. The placeholder is then stripped if present.
		if(blockIndex < blockNames.size()){
			selectedText = blockNames.get(blockIndex);
		}
		if(selectedText.contains("不限")){
			selectedText = selectedText.replace("不限","");
		}
		
		refreshSelection();
	}
	
	/**
	 * Scrolls each list to its stored row.
	 */
	private void refreshSelection(){
		categoryListView.setSelection(categoryIndex);
		blockListView.setSelection(blockIndex);
	}

	/**
	 * Without a listener, taps still update the selection but nothing is reported.
	 */
	public void setSelectListener(AreaSelectListener selectListener) {
		this.selectListener = selectListener;
	}


}
