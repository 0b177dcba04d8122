/*
 * Shows one level of a country, province and city hierarchy read from the bundled citys.xml asset,
 * as a vertical list of tappable rows. onCreate reads the level and the chosen country and
 * province from the launching intent, loads every country with loadCountries, and fills the list
 * through addRegionItem. Tapping a row either opens another instance of this activity one level
 * deeper or returns a province and city pair with result code 2 and finishes. A deeper instance's
 * result is forwarded by onActivityResult, so each instance in the chain finishes in turn.
 */
package com.evnelix.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.model.entity.Country;
import com.evnelix.model.entity.Province;
import com.evnelix.model.net.XmlReader;
import com.evnelix.view.BaseActivity;
import com.evnelix.view.custom.LocationItemView;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class SetAreaActivity extends BaseActivity implements View.OnClickListener {
    Button leftButton;
    Button rightButton;
    TextView titleText;
    private LinearLayout regionList;
    /**
     * Full country tree rebuilt from the asset by every instance; rows are looked up in it by
     * position.
     */
    private ArrayList<Country> countries;
    /**
     * Arrives through the "region" extra, or falls back to the first parsed country; the row click
     * handler also overwrites it at level 0.
     */
    private Country currentCountry;
    private Province currentProvince;
    private final String TAG = "SetAreaActivity";
    /**
     * Replaced in onCreate by the "level" extra, which defaults to 1, so an intent without that
     * extra opens at the province list.
     */
    private int level = 0;
    /**
     * Start empty so the row-building loop adds nothing when no country or province is available.
     */
    private ArrayList<String> cities = new ArrayList<>();
    private ArrayList<Province> provinces = new ArrayList<>();
    private final int LEVEL_COUNTRY = 0;
    private final int LEVEL_PROVINCE = 1;
    private final int LEVEL_CITY = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_area_layout);
        leftButton = (Button) findViewById(R.id.button_left);
        rightButton = (Button) findViewById(R.id.button_right);
        titleText = (TextView) findViewById(R.id.tv_title_center);
        regionList = (LinearLayout) findViewById(R.id.region_list);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        level = getIntent().getIntExtra("level", 1);
        currentCountry = (Country) getIntent().getSerializableExtra("region");
        currentProvince = (Province) getIntent().getSerializableExtra("province");
        // The country list is always loaded because level 1 needs a default country when no
        // "region" extra was passed.
        try {
            countries = loadCountries();
            if (currentCountry == null) {
                currentCountry = countries.get(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Picks the data for this level; the next switch turns it into rows, always with the same
        // position indexes.
        switch (level) {
            case 0:
                try {
                    countries = loadCountries();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                if (currentCountry != null) {
                    provinces = currentCountry.getProvinceArray();
                }
                break;
            case 2:
                // Cities come from the province extra only; the country check guards later clicks
                // that read currentCountry.
                if (currentCountry != null && currentProvince != null) {
                    cities = currentProvince.getCityArray();
                }
                break;
            default:
                break;
        }
        switch (level) {
            case 0:
                for (int i = 0; i < countries.size(); i++) {
                    addRegionItem(level, i, null, null);
                }
                break;
            case 1:
                for (int i = 0; i < provinces.size(); i++) {
                    addRegionItem(level, i, provinces.get(i).getProvince(), provinces.get(i));
                }
                break;
            case 2:
                for (int i = 0; i < cities.size(); i++) {
                    addRegionItem(level, i, cities.get(i), null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        // Both title buttons close the screen without setting a result; a parent waiting in
        // onActivityResult then finishes as well.
        switch (v.getId()) {
            case R.id.button_left:
                finish();
                break;
            case R.id.button_right:
                finish();
                break;
            default:
                break;
        }
    }

    // 添加一个地区条目，点击后进入下一级或返回所选结果
    private void addRegionItem(int itemLevel, final int position, final String region, final Province province) {
        LocationItemView item = new LocationItemView(this);
        item.setGravity(Gravity.CENTER);
        // Per level: a country row shows its name, a province row hides its jumper arrow when it
        // has no cities, and a city row always hides it since cities are the last level.
        switch (itemLevel) {
            case 0:
                Country country = countries.get(position);
                item.locationText.setText(country.getCountry());
                countries.size();
                break;
            case 1:
                if (!province.isThreeLevelEnable()) {
                    item.jumperView.setVisibility(View.INVISIBLE);
                }
                provinces.size();
                item.locationText.setText(region);
                break;
            case 2:
                cities.size();
                item.jumperView.setVisibility(View.INVISIBLE);
                item.locationText.setText(region);
                break;
            default:
                break;
        }
        regionList.addView(item);
        // The listener captures position, region and province, so every row keeps its own
        // selection.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent next = new Intent(SetAreaActivity.this, SetAreaActivity.class);
                // Switches on the activity's level, which equals itemLevel because onCreate always
                // passes level.
                switch (level) {
                    case 0:
                        next.putExtra("level", 1);
                        currentCountry = countries.get(position);
                        next.putExtra("region", currentCountry);
                        startActivityWithAnim(next);
                        break;
                    case 1:
                        if (province != null) {
                            // A province with cities opens the city list for a result under
                            // request code 2, carrying the country and the province at this row's
                            // position.
                            if (province.isThreeLevelEnable()) {
                                next.putExtra("level", 2);
                                next.putExtra("region", currentCountry);
                                next.putExtra("province",
                                        (Serializable) currentCountry.getProvinceArray().get(position));
                                startActivityForResultWithAnim(next, 2);
                                break;
                            }
                            // A province without cities ends the choice here: the country name
                            // goes in "province" and the province name in "city".
                            Intent result = new Intent(SetAreaActivity.this, UserBaseInfoActivity.class);
                            result.putExtra("province", currentCountry.getCountry());
                            result.putExtra("city", province.getProvince());
                            setResult(2, result);
                            finish();
                        }
                        break;
                    case 2:
                        // At the city level "province" holds the province name and "city" the
                        // tapped city, for example province P and city X.
                        Intent result = new Intent(SetAreaActivity.this, UserBaseInfoActivity.class);
                        result.putExtra("province", currentProvince.getProvince());
                        result.putExtra("city", region);
                        setResult(2, result);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    // 从 assets 中的 citys.xml 读取国家、省份和城市
    private ArrayList<Country> loadCountries() throws IOException {
        InputStream is = null;
        ArrayList<Country> countryList = new ArrayList<>();
        // If the asset cannot be opened the error is only printed and the empty list is returned.
        try {
            is = getAssets().open("citys.xml");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (is != null) {
            XmlReader reader = new XmlReader(is);
            // Reads until the event with type 3 named "countrys"; each "country" element with type
            // 2 starts one Country with its name attribute.
            do {
                reader.next();
                if (reader.getEventType() == 2 && reader.getName().equals("country")) {
                    Country country = new Country();
                    country.setCountry(reader.getAttributeValue("name"));
                    ArrayList<Province> provinceList = new ArrayList<>();
                    // Label lets the inner city loop return here to scan for the next province
                    // once a "province" tag closes the current one.
                    provinceLoop:
                    while (true) {
                        reader.next();
                        String provinceTag = reader.getName();
                        // Events without a name are skipped at both depths.
                        if (provinceTag != null) {
                            if (reader.getEventType() == 2 && provinceTag.equals("province")) {
                                Province province = new Province();
                                province.setProvince(reader.getAttributeValue("name"));
                                ArrayList<String> cityList = new ArrayList<>();
                                // Collects city texts until a "province" tag; for example a
                                // province holding one city element gets a one-entry list and is
                                // marked three-level, while one holding none keeps an empty list
                                // and stays unmarked.
                                while (true) {
                                    reader.next();
                                    String cityTag = reader.getName();
                                    if (cityTag != null) {
                                        if (reader.getEventType() == 2 && cityTag.equals("city")) {
                                            String city = readText(reader);
                                            if (city != null) {
                                                province.setThreeLevelEnable(true);
                                                cityList.add(city);
                                            }
                                            continue;
                                        }
                                        if (cityTag.equals("province")) {
                                            province.setCityArray(cityList);
                                            provinceList.add(province);
                                            continue provinceLoop;
                                        }
                                    }
                                }
                            }
                            // A "country" event with type 3 closes the province list and adds the
                            // country, ending the scan of this country.
                            if (reader.getEventType() == 3 && provinceTag.equals("country")) {
                                country.setProvinceArray(provinceList);
                                countryList.add(country);
                                break;
                            }
                        }
                    }
                }
            } while (reader.getEventType() != 3 || !reader.getName().equals("countrys"));
        }
        return countryList;
    }

    // 读取当前标签内的文本，直到同名标签结束
    private static String readText(XmlReader reader) throws IOException {
        // Remembers the opening tag's name and appends text events, type 4, until an event with
        // that same name appears.
        String endTagName = reader.getName();
        StringBuffer str = new StringBuffer("");
        int type = reader.next();
        while (!endTagName.equals(reader.getName())) {
            if (type == 4) {
                str.append(reader.getText());
            }
            type = reader.next();
        }
        return str.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 2 means a level below picked a city; the same data is passed on to this
        // activity's caller.
        if (resultCode == 2) {
            setResult(2, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes for every result, including a cancelled child, so a back press at the city
        // level also closes this screen.
        finish();
    }
}
