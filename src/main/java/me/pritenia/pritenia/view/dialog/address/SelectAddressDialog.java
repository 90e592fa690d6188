/*
 * Walks the user through up to three chained list dialogs (province, then city, then county)
 * loaded from LocationDao, and delivers the chosen place as one concatenated name through
 * callBack.onSuccess. Each step opens a fresh dialog from the previous step's item click, and a
 * level with no entries ends the walk early with the names gathered so far. Only onSuccess is ever
 * called, so dismissing any list leaves the callback uncalled.
 */
package me.pritenia.pritenia.view.dialog.address;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

import me.pritenia.pritenia.bean.LocationCity;
import me.pritenia.pritenia.bean.LocationProvince;
import me.pritenia.pritenia.bean.LocationRegion;
import me.pritenia.pritenia.dao.LocationDao;
import me.pritenia.pritenia.net.CallBack;

public class SelectAddressDialog {
    public static void showSelectDialog(final Context context, final CallBack<String> callBack){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("请选择省");
        final List<LocationProvince> findAllProvince = LocationDao.findAllProvince();
        String[] provinces = new String[findAllProvince.size()];
        for(int i=0;i<findAllProvince.size();i++){
            provinces[i] = findAllProvince.get(i).getName();
        }
        builder.setItems(provinces,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the position in provinces, built in the same order as findAllProvince,
                // so the index maps straight back to the entity.
                selectCity(findAllProvince.get(which), context,callBack);
            }
        });
        builder.show();
    }

    private static void selectCity(final LocationProvince locationProvince, final Context context, final CallBack<String> callBack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("请选择市");
        final List<LocationCity> all = LocationDao.findCityByProvinceId(locationProvince.getId());
        // For a province with no cities, the result is the province name alone, and no city dialog
        // is shown.
        if(all.size()==0){
            callBack.onSuccess(locationProvince.getName());
            return;
        }
        String[] cities = new String[all.size()];
        for(int i=0;i<all.size();i++){
            cities[i] = all.get(i).getName();
        }
        builder.setItems(cities,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectRegion(locationProvince,all.get(which), context,callBack);
            }
        });
        builder.show();
    }

    private static void selectRegion(final LocationProvince province, final LocationCity city, final Context context, final CallBack<String> callBack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("请选择县");
        final List<LocationRegion> all = LocationDao.findRegionByCityId(city.getId());
        if(all.size()==0){
            String cityname = city.getName();
            // City names containing either of these markers, or equal to this one exact name, are
            // left out of the result: province A with city B gives AB, or just A when B matches.
            if(cityname.contains("市辖")||cityname.contains("直辖")||cityname.equals("县")){
                callBack.onSuccess(province.getName());
            }else{
                callBack.onSuccess(province.getName()+city.getName());
            }
            return;
        }
        String[] locationRegions = new String[all.size()];
        for(int i=0;i<all.size();i++){
            locationRegions[i] = all.get(i).getName();
        }
        builder.setItems(locationRegions,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String cityname = city.getName();
                // Same rule as above with a county added: province A, city B and county C give
                // ABC, or AC when B matches the markers.
                if(cityname.contains("市辖")||cityname.contains("直辖")||cityname.equals("县")){
                    callBack.onSuccess(province.getName() + all.get(which).getName());
                }else{
                    callBack.onSuccess(province.getName()+city.getName()+all.get(which).getName());
                }
            }
        });
        builder.show();
    }
}
