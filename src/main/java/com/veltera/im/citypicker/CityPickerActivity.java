package com.veltera.im.citypicker;

import com.veltera.im.activity.BaseActivity;

/**
 * Minimal version (issue 5 owns the city picker and replaces this): the screens of issue 4 only
 * start it for a result ("result" JSON {proId,proName,cityId,cityName,areaId,areaName},
 * Serializable "city" and "cityZoon").
 */
public class CityPickerActivity extends BaseActivity {
}
