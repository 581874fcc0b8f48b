/*
 * Province and city picker built on two linked wheels. loadProvinceData parses the
 * province_data.xml asset into an array of province names and a map from each province to its city
 * names. Moving the province wheel refills the city wheel, and each wheel keeps selectedProvince
 * and selectedCity current. Values come in and go out as "province##~~##city", or as the province
 * alone when no city is selected. The starting names are used once and then cleared, so later
 * wheel moves do not jump back to them.
 */
package com.oblatix.sports.social.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.oblatix.sports.R;
import com.oblatix.sports.data.location.CityModel;
import com.oblatix.sports.data.location.ProvinceModel;
import com.oblatix.sports.data.location.XmlParserHandler;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class LocationSelectDialog extends SelectDialogBase implements OnWheelChangedListener
{

    private WheelView provinceWheel;
    private WheelView cityWheel;
    protected String[] provinceNames;
    protected String selectedProvince;
    protected String selectedCity;
    protected String initialProvince;
    protected String initialCity;
    /**
     * Keyed by province name; a repeated name keeps only the cities of its last entry.
     */
    protected Map<String, String[]> cityMap = new HashMap<String, String[]>();
    private Context context = null;

    public LocationSelectDialog(Context context, OnSelectListener listener, String selectedName)
    {
        super(context, listener, R.string.select_location);
        if (selectedName != null)
        {
            // Only a split into exactly two parts sets the starting names: "A##~~##B" gives A and
            // B, while "A" alone leaves both null.
            String allyr[] = selectedName.split("##~~##");
            if (allyr != null && allyr.length == 2)
            {
                initialProvince = allyr[0];
                initialCity = allyr[1];
            }
        }
    }

    @Override
    public void initContentView()
    {
        setContentView(R.layout.location_select_dlg);
    }

    private void bindWheelViews()
    {
        provinceWheel = (WheelView) findViewById(R.id.id_province);
        cityWheel = (WheelView) findViewById(R.id.id_city);
    }

    private void bindWheelListeners()
    {
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
    }

    /**
     * Depends on bindWheelListeners having run first, as onCreate orders it.
     */
    private void initWheels()
    {
        loadProvinceData();
        provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), provinceNames));
        provinceWheel.setVisibleItems(5);
        cityWheel.setVisibleItems(5);

        // When the province sits at index 0, or was not found, the city wheel is filled here
        // directly. For any later index it is left to onChanged, which the province wheel's move
        // triggers; a starting province at index 3 moves the wheel to 3 and updateProvinceWheel
        // runs from there.
        int currentItem = 0;
        boolean found = true;
        if (!TextUtils.isEmpty(initialProvince))
        {
            found = false;
            for (; currentItem < provinceNames.length; currentItem++)
            {
                if (initialProvince.equals(provinceNames[currentItem]))
                {
                    found = true;
                    break;
                }
            }
        }
        // a province that is not in the list leaves the wheel where it is
        if (found)
        {
            provinceWheel.setCurrentItem(currentItem);
        }
        else
        {
            currentItem = 0;
        }
        // Cleared so a later province change does not search for it again.
        initialProvince = null;
        if (currentItem == 0)
        {
            updateProvinceWheel();
            updateCityWheel();
        }
    }

    private void updateCityWheel()
    {
        int cityIndex = cityWheel.getCurrentItem();
        String[] cities = cityMap.get(selectedProvince);
        // Guards the index because the city wheel may still sit past the end of a shorter list; a
        // province whose array is empty gives null.
        selectedCity = (cities != null && cityIndex < cities.length) ? cities[cityIndex] : null;
    }

    private void updateProvinceWheel()
    {
        int pCurrent = provinceWheel.getCurrentItem();
        selectedProvince = provinceNames[pCurrent];
        String[] tempCityNames = cityMap.get(selectedProvince);

        // A province without cities still gets one empty row to show. selectedCity becomes null
        // for it, because cityMap still holds the empty array.
        if (tempCityNames == null || tempCityNames.length == 0)
        {
            tempCityNames = new String[] { "" };
        }
        cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), tempCityNames));
        // With no starting city the search is skipped and the wheel returns to the first city, so
        // each province change starts at index 0.
        pCurrent = 0;
        boolean found = true;
        if (!TextUtils.isEmpty(initialCity))
        {
            found = false;
            for (; pCurrent < tempCityNames.length; pCurrent++)
            {
                if (initialCity.equals(tempCityNames[pCurrent]))
                {
                    found = true;
                    break;
                }
            }
        }
        // a city that is not in the list leaves the wheel where it is
        if (found)
        {
            cityWheel.setCurrentItem(pCurrent);
        }
        initialCity = null;
        updateCityWheel();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue)
    {
        if (wheel == provinceWheel)
        {
            updateProvinceWheel();
        }
        else if (wheel == cityWheel)
        {
            updateCityWheel();
        }
    }

    protected void loadProvinceData()
    {
        // 解析XML
        AssetManager asset = getContext().getAssets();
        try
        {
            InputStream input = asset.open("province_data.xml");
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser parser = spf.newSAXParser();
            XmlParserHandler handler = new XmlParserHandler();
            parser.parse(input, handler);
            input.close();
            // 获取解析出来的数据,返回集合
            List<ProvinceModel> provinceList = handler.getProvinces();

            //如果没有选择的值，即初次进入本页面则以初始值为准
            if (TextUtils.isEmpty(selectedProvince) || TextUtils.isEmpty(selectedCity))
            {
                // Reached only while either name is still empty; takes the first province and its
                // first city.
                if (provinceList != null && !provinceList.isEmpty())
                {
                    selectedProvince = provinceList.get(0).getName();
                    List<CityModel> cityList = provinceList.get(0).getCityList();
                    if (cityList != null && !cityList.isEmpty())
                    {
                        selectedCity = cityList.get(0).getName();
                    }
                }
            }

            provinceNames = new String[provinceList.size()];
            // 遍历省份
            for (int i = 0; i < provinceList.size(); i++)
            {
                provinceNames[i] = provinceList.get(i).getName();
                List<CityModel> cityList = provinceList.get(i).getCityList();
                String[] cities = new String[cityList.size()];
                // 遍历城市
                for (int j = 0; j < cityList.size(); j++)
                {
                    cities[j] = cityList.get(j).getName();
                }
                cityMap.put(provinceList.get(i).getName(), cities);
            }
        }
        catch (Throwable e)
        {
            // Any failure while opening or parsing is only printed, leaving the names and map as
            // filled so far.
            e.printStackTrace();
        }
    }


    @Override
    public void onLeftClick()
    {
        dismiss();
    }

    @Override
    public void onRightClick()
    {
        if (listener!= null)
        {
            String value = selectedProvince;
            // A null city sends the province alone, for example for a province shown with the
            // empty row; the id argument is always 0.
            if (selectedCity != null)
            {
                value = selectedProvince + "##~~##" + selectedCity;
            }
            listener.onSelect(0, value);
        }

        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = getContext();
        bindWheelViews();
        bindWheelListeners();
        initWheels();
    }

}
