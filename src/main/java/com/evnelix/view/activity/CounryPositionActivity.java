/*
 * Shows a searchable, letter-indexed list of countries and returns the chosen one's name and
 * number to the caller. In onCreate, each string from the resource array is split into a
 * CountryItem, which gets a section letter from the first pinyin character of its name, and the
 * list is then sorted by that letter. One CountryAdapter backs both the ListView and the search
 * box, so typing filters the visible rows through its ItemFilter. The letter bar and the row
 * clicks go through the same adapter, with an offset of one for the search header that sits at
 * list position 0.
 */
package com.evnelix.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.control.task.ValueCallback;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.control.tools.PinyinUtils;
import com.evnelix.control.util.ResourceUtils;
import com.evnelix.model.net.entry.PinyinHolder;
import com.evnelix.view.BaseActivity;
import com.evnelix.view.custom.ScollLetterNumberView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CounryPositionActivity extends BaseActivity {
	
	private View	searchView;
	AutoCompleteTextView		searchText;
	ImageView				clearButton;
	ListView				countryList;
	
	/**
	 * Parsed and sorted rows; the adapter first holds this same list as its items, until a filter
	 * result replaces them.
	 */
	private List<CountryItem> countries;
	private ScollLetterNumberView		letterView	= null;
	private int[]			displayIds;
	CountryAdapter			adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: getView reads index 0 as the name view, index 1 as the number view
		// and index 2 as the section-letter view.
		displayIds = new int[] { R.id.counry_name,R.id.counry_name_num, R.id.counry_letter };
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.entity_counryposition);
		String[] list = getResources().getStringArray(R.array.counry_list);
		int length = list != null ? list.length : 0;
		countries = new ArrayList<CountryItem>(length);
		if (list != null) {
			for (String item : list) {
				// Splits at the first space, so "Abc 123" gives name "Abc" and num "123"; entries
				// with no space are skipped.
				int spaceIndex = item.indexOf(" ");
				if (spaceIndex >= 0) {
					CountryItem moodleEntity = new CountryItem();
					moodleEntity.name = item.substring(0, spaceIndex).trim();
					moodleEntity.num = item.substring(spaceIndex).trim();
					moodleEntity.letter = null;
					spaceIndex =item.indexOf("(");
					if (moodleEntity.name != null) {
						// Creates the holder's shared converter the first time it is missing,
						// before the static toPinyin call below.
						if (PinyinHolder.pinyinUtils == null) {
							PinyinHolder.pinyinUtils = new PinyinUtils();
						}
						// first letter of the name's pinyin, upper case
						moodleEntity.letter = ("" + PinyinUtils.toPinyin(moodleEntity.name).charAt(0)).toUpperCase().substring(0, 1);
					} else {
						moodleEntity.letter = "#";
					}
					countries.add(moodleEntity);
				}
			}
			// Only the section letter is compared, and the sort is stable, so countries with the
			// same letter keep their order from the array.
			Collections.sort(countries, new CounryPositionActivity().new PinyinComparator());
		}
		searchView = LayoutInflater.from(this).inflate(R.layout.view_chat_search_fans_layout, null);
		((ImageView) findViewById(R.id.view_pay_liaodou_button_return)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				finish();
			}
		});

		searchText = ((AutoCompleteTextView) searchView.findViewById(R.id.autocomplete_chat_fans));
		searchText.setThreshold(1);
		searchText.setDropDownWidth(0);
		searchText.setHint(ResourceUtils.getString3(R.string.seach_hint_text));
		clearButton = ((ImageView) searchView.findViewById(R.id.fans_cancel_text));
		countryList = (ListView) findViewById(R.id.selectCounry);
		letterView = (ScollLetterNumberView) findViewById(R.id.selectLetter);
		// Event 0 carries the tapped letter; the row found is an index into the adapter's current,
		// possibly filtered, items, and the +1 skips the search header at list position 0.
		letterView.setLetterListener(new ValueCallback() {
			@Override
			public void onResult(int eventModel, Object ob) {
				if (eventModel == 0) {
					int position = adapter.indexOfKeyword(ob.toString());
					if (position >= 0) {
						countryList.setSelection(position + 1);
					}
				}
			}
		});
		adapter = new CountryAdapter(this, countries, displayIds);
		countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are offset by one because of the header, so tapping the header gives -1,
				// getItemAt returns null, and nothing happens.
				CountryItem item = adapter.getItemAt(position - 1);
				if (item != null) {
					Intent intent = new Intent();
					intent.putExtra("name", item.name);
					intent.putExtra("num", item.num);
					// The caller receives result code 10 with the extras "name" and "num".
					setResult(10, intent);
					finish();
				}
			}
		});
		// The header is added before setAdapter, which ListView requires on older platform
		// versions.
		countryList.addHeaderView(searchView);
		countryList.setAdapter(adapter);
		// Because the list and the completion box share one adapter, filtering from either one
		// changes the rows the list shows.
		searchText.setAdapter(adapter);
		searchText.addTextChangedListener(new TextWatcher() {
			

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (adapter != null) {
					// Every text change reruns the filter; empty text, for example after the clear
					// button, restores the full list.
					adapter.getFilter().filter(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && clearButton != null) { //获取焦点
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				if (searchText != null) {
					searchText.setText("");
				}
			}
		});
		
	}
	

	@Override
	public void finish() {
		// Emptying the list also empties the adapter's rows while the adapter still holds this
		// same list.
		if (countries != null) {
			countries.clear();
		}
		super.finish();
	}
	
	/**
	 * Orders items by section letter only, and puts blank or "#" letters after all others.
	 */
	@SuppressWarnings("rawtypes")
	public final class PinyinComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			CounryPositionActivity.CountryItem m1 =  (CounryPositionActivity.CountryItem) o1;
			CounryPositionActivity.CountryItem m2 =  (CounryPositionActivity.CountryItem) o2;
			return compareByPinyin(m1, m2);
		}

		private int compareByPinyin(CounryPositionActivity.CountryItem m1,CounryPositionActivity.CountryItem m2) {
			String s = m1.letter;
			String s1 = m2.letter;
			// If both letters are blank the result is 0; for m1 "#" and m2 "B", the first check
			// returns 1, so the "#" item sorts later.
			if (!isBlankString(s) || !isBlankString(s1)) {
				if (isBlankString(s) || "#".equals(s)) {
					return 1;
				}
				if (isBlankString(s1) || "#".equals(s1)) {
					return -1;
				}
				return pinyinMacroLanguage(m1, m2);
			} else {
				return 0;
			}
		}

		private boolean isBlankString(String str) {
			return "".equals(str.trim()) ? true : false;
		}

		/**
		 * Compares only the first upper-cased character; if reading a letter throws, the exception
		 * is logged and any letter not read is compared as an empty string.
		 */
		private int pinyinMacroLanguage(CounryPositionActivity.CountryItem m1,CounryPositionActivity.CountryItem m2) {
			String w1 = "";
			String w2 = "";
			try {
				w1 =m1.letter.toUpperCase().substring(0, 1) ;
				w2 = m2.letter.toUpperCase().substring(0, 1) ;
			} catch (Exception ex) {
				AppLogs.logException(ex);
			}
			return w1.compareTo(w2);
		}
	}
	/**
	 * items are the rows currently displayed; allItems is a full snapshot taken at the first
	 * filtering; filteredItems keeps the latest filter result.
	 */
	final class CountryAdapter extends BaseAdapter implements Filterable {
		private List<CountryItem> items;
		private Context			context;
		private LayoutInflater	inflater;
		private int				layoutId;
		private int[]			viewIds;
		private ViewHolder		holder;
		private final Object lock = new Object();
		private ItemFilter		filter;
		private ArrayList<CountryItem> allItems;
		public ArrayList<CountryItem> filteredItems;
		
		public CountryAdapter(Context context, List<CounryPositionActivity.CountryItem> items,int[] values) {
			this.context = context;
			this.items = items;
			this.layoutId = R.layout.view_select_counry_css;
			this.viewIds = values;
		}
		
		/**
		 * Linear scan for the first row whose letter equals the keyword; any exception during the
		 * scan is swallowed and gives -1.
		 */
		public int indexOfKeyword(String keyword) {
			try {
				int size = items.size();
				for (int i = 0; i < size; i++) {
					CountryItem item = getItemAt(i);
					if (item != null && item.letter.equals(keyword)) {
						return i;
					}
				}
			} catch (Exception e) {
			}
			return -1;
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions out of range, including -1 from the header offset, give null instead of
			// throwing.
			return position >= 0 && position < items.size() ? items.get(position) : null;
		}

		public CountryItem getItemAt(int postion) {
			Object obj= getItem(postion);
			return obj != null ? (CountryItem)obj : null;
			
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup itemGroup) {
			if (convertView == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(this.layoutId, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(this.viewIds[0]);
				holder.numView =(TextView) convertView.findViewById(this.viewIds[1]);
				holder.letterView = (TextView) convertView.findViewById(this.viewIds[2]);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CountryItem itemInfo = getItemAt(position);
			if (itemInfo != null) {
				holder.nameView.setText(itemInfo.name);
				holder.numView.setText(itemInfo.num);
				// Despite its name this is the previous row, so a letter heading shows only on the
				// first row of each group: letters A, A, B show, hide, show.
				CountryItem nextInfo = getItemAt(position - 1);
				if (nextInfo != null) {
					if (itemInfo.letter.equals(nextInfo.letter)) {
						holder.letterView.setVisibility(View.GONE);
					} else {
						holder.letterView.setText(itemInfo.letter);
						holder.letterView.setVisibility(View.VISIBLE);
					}
				} else {
					holder.letterView.setText(itemInfo.letter);
					holder.letterView.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}


		@Override
		public Filter getFilter() {
			// A single filter instance is created on first use and reused after that.
			if (filter == null) {
				filter = new ItemFilter();
			}
			return filter;
		}

		final class ItemFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				 FilterResults filterres = new FilterResults();

				// The snapshot is taken before any publishResults replaces items, so every later
				// filter searches the complete list and not the last result.
				if (allItems == null) {
					synchronized (lock) {
						allItems = new ArrayList<CountryItem>(items);
					}

				}
				if (constraint == null || constraint.length() == 0) {
					// Copy all the items.
					ArrayList<CountryItem> list;
					synchronized (lock) {
						list = new ArrayList<CountryItem>(allItems);
						filterres.values = list;
						filterres.count = list.size();
						filteredItems = list;
					}
				} else {
					ArrayList<CountryItem> values = allItems;
					CountryItem m_follow;
					filteredItems = new ArrayList<CountryItem>();
					for (int i = 0; i < values.size(); i++) {
						m_follow = values.get(i);
	
						// Keeps an item when its name or number contains the typed text as a
						// substring, so "12" matches a number "123".
						if ((m_follow != null & m_follow.name != null) && m_follow.name.contains(constraint)
								|| m_follow.num.contains(constraint)) {
							filteredItems.add(m_follow);
						}
					}
	
					filterres.values = filteredItems;
					filterres.count = filteredItems.size();
				}
				return filterres;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Replacing items makes getCount, getItemAt and indexOfKeyword work on the
				// filtered rows from this point on.
				items = (ArrayList<CountryItem>) results.values; // has thefiltered values
				notifyDataSetChanged(); // notifies the data with new filteredvalues
			}
		}
	}
	private final class ViewHolder {
		private TextView		nameView;
		private TextView		numView;
		private TextView		letterView;
	}
	
	/**
	 * One parsed entry: its display name, its number text, and its upper-case section letter, or
	 * "#".
	 */
	public final class CountryItem {
		public String			name			= null;
		public String			num			= null;
		public String			letter		= null;
	}
}
