/*
 * Lets the user pick a province, then a city, then a district from a tab-separated raw resource,
 * filling in the City passed in the "city" extra. One list view serves all three steps: show
 * refills the shared items list for the current level, and onItemClick stores the choice and moves
 * to the next level. Once the district is chosen, the filled City is returned with result code 8
 * and the screen closes.
 */
package com.a007.robot.icanhelp.Register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.a007.robot.icanhelp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 城市选择：依次选择省、市、区，选好后以 resultCode 8 返回，extra "city"
 */
public class CitySelect1Activity extends Activity implements AdapterView.OnItemClickListener {

    //省 -> 市 -> 区，读自 res/raw/city.txt
    private LinkedHashMap<String, LinkedHashMap<String, List<String>>> data = new LinkedHashMap<>();
    /**
     * Comes from the caller's "city" extra and is filled in one level at a time.
     */
    private City city;
    private int level;//0 选省，1 选市，2 选区
    private TextView title;
    /**
     * The adapter's backing list; it is cleared and refilled in place and then announced through
     * notifyDataSetChanged.
     */
    private List<String> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_city_select);

        // readData must run before show(0), which reads from data.
        city = getIntent().getParcelableExtra("city");
        readData();
        title = (TextView) findViewById(R.id.city_select_title);
        ListView listView = (ListView) findViewById(R.id.city_select_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        show(0);
    }

    //每行：省<Tab>市<Tab>区,区,...
    private void readData() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    getResources().openRawResource(R.raw.city), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines and lines starting with # are skipped.
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // For example, "P<Tab>C<Tab>D1,D2" gives province P, city C and districts D1 and
                // D2.
                String[] parts = line.split("\t");
                // The first line for a province creates its city map; LinkedHashMap keeps
                // provinces and cities in file order.
                if (!data.containsKey(parts[0])) {
                    data.put(parts[0], new LinkedHashMap<String, List<String>>());
                }
                // A repeated province and city pair replaces the earlier district list.
                data.get(parts[0]).put(parts[1], Arrays.asList(parts[2].split(",")));
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void show(int level) {
        this.level = level;
        items.clear();
        switch (level) {
            case 0:
                title.setText("选择省份");
                items.addAll(data.keySet());
                break;
            case 1:
                title.setText("选择城市");
                // Levels 1 and 2 look up the choices already stored in city, so each show call
                // comes after the matching setter.
                items.addAll(data.get(city.getProvince()).keySet());
                break;
            case 2:
                title.setText("选择区县");
                items.addAll(data.get(city.getProvince()).get(city.getCity()));
                break;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = items.get(position);
        switch (level) {
            case 0:
                city.setProvince(name);
                show(1);
                break;
            case 1:
                city.setCity(name);
                show(2);
                break;
            case 2:
                city.setDistrict(name);
                Intent intent = new Intent();
                intent.putExtra("city", city);
                // Only this path sets result code 8; leaving with back returns without the "city"
                // extra.
                setResult(8, intent);
                finish();
                break;
        }
    }
}
