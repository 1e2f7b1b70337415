/*
 * Hosts the payment widget for one order. onCreate reads the extras sent by IAPDranezaPay, parses
 * the goods_arr JSON text into GoodsData entries, then payForProduct configures a CUniBoxWidget
 * and adds it as a fragment. The widget reports back through delUniBoxWidget, which shows the
 * returned fields in a dialog and sets the activity result. Tapping OK finishes the activity,
 * which hands that result code to the plugin's onActivityResult.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.draneza.android.unibox.CUniBoxWidget;
import com.draneza.android.unibox.IUniBoxWidget;

import java.util.ArrayList;

import org.cocos2dx.libIAPDranezaPay.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPDranezaPayActivity extends Activity implements IUniBoxWidget {
	/**
	 * One entry of goods_arr, with every JSON value held as a string; goods_name defaults to "" so
	 * labels built from it read cleanly when the key is absent.
	 */
	public class GoodsData{
		public String goods_num;
		public String goods_price;
		public String goods_name = "";

		public String getGoods_num() {
			return goods_num;
		}

		public void setGoods_num(String goods_num) {
			this.goods_num = goods_num;
		}

		public String getGoods_price() {
			return goods_price;
		}

		public void setGoods_price(String goods_price) {
			this.goods_price = goods_price;
		}

		public String getGoods_name() {
			return goods_name;
		}

		public void setGoods_name(String goods_name) {
			this.goods_name = goods_name;
		}

	}
	
    private static boolean isDebug;
    private String m_transactionId = "";
    private String m_productType = "";
    private String by_merchant = "";
    /**
     * Filled completely in onCreate before payForProduct reads it.
     */
    private ArrayList<GoodsData> m_goodsList;
    private String m_GUID;
    private String m_secretKey;
    
    public void LogD(String msg) {
		if (isDebug) {
			Log.d("IAPDranezaPayActivity", msg);
		}
	}   
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be in place first, because payForProduct adds the widget to the
        // frmDraneZa container it holds.
        setContentView(R.layout.uinipin_layout);     
               
        try {
    		Intent myIntent = getIntent();
    		String goodsArray= "";
    		m_transactionId = myIntent.getStringExtra("transactionId");
    		m_productType = myIntent.getStringExtra("product_type");
    		goodsArray = myIntent.getStringExtra("goods_arr");
    		m_GUID = myIntent.getStringExtra("gui");
    		m_secretKey = myIntent.getStringExtra("secret_key");
    		by_merchant = myIntent.getStringExtra("by_merchant");
    		
    		m_goodsList = new ArrayList<GoodsData>();
    		// Example: [{"goods_num":5,"goods_price":"10000"}] yields one entry with num "5",
    		// price "10000" and name "".
    		JSONArray t_jsonArr = new JSONArray(goodsArray);
    		for(int i= 0 ;i < t_jsonArr.length();i++){
    			JSONObject jsonObj =  (JSONObject)t_jsonArr.get(i);

    			GoodsData goods_data = new GoodsData();
    			// get throws JSONException when goods_num or goods_price is missing, which ends
    			// the whole activity with result 1; toString turns numeric values into text.
    			goods_data.goods_num = jsonObj.get("goods_num").toString();
    			goods_data.goods_price = jsonObj.get("goods_price").toString();
    			if(jsonObj.has("goods_name")){
    				goods_data.goods_name = jsonObj.get("goods_name").toString();
    			}

    			LogD("goods_num" + goods_data.goods_num );
				LogD("goods_price" + goods_data.goods_price );
				LogD("goods_name" + goods_data.goods_name );
				
    			m_goodsList.add(goods_data);
    		}	

		} catch (JSONException e) {
			e.printStackTrace();
			// Failure code 1 is returned with the original intent, and the return skips
			// payForProduct so no widget is shown.
			setResult(1, getIntent());
			finish();
			return;
		}
		        
        payForProduct();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
      if (event.getKeyCode () == KeyEvent.KEYCODE_BACK) {
		   LogD( "onKeyDown");
		   // Result 2 is set before the normal back handling closes the activity, so the plugin
		   // sees 2 instead of any earlier result.
		   setResult(2, getIntent());	               
        }
      return super.onKeyDown(keyCode, event);
 }
    
    void payForProduct(){  
    	LogD( "payForProduct m_transactionId = " + m_transactionId);
    	// Built from the gui and secret_key extras, with this activity as the IUniBoxWidget
    	// receiver whose delUniBoxWidget is called when the widget is done.
    	CUniBoxWidget widget = CUniBoxWidget.getInstance(m_GUID, m_secretKey, this);
    	// Ties the widget's payment to the game's transaction id.
    	widget.setReference(m_transactionId);
        widget.setMessage("DraneZa");
        widget.setUrlAck("http://pay.example/paycenter/index.php?m=dranezaPaySuccess&a=success");
        widget.setUrlReturn("http://www.draneza.co.id");
        
        LogD( "by_merchant = " + by_merchant);
        // When by_merchant is "25", the channel becomes XL2 and, in every product type below, only
        // the first goods entry is added, labelled by its name alone.
        if(by_merchant.equals("25")){
        	widget.setChannel("XL2");	
        }
        
        LogD( "payForProduct getChannel = " + widget.getChannel());
        LogD( "payForProduct m_productType = " + m_productType);
        // Product types "1" and "2" label each denomination as goods_num plus a space plus
        // goods_name, e.g. num "5" and name "Gems" give "5 Gems"; any other type uses the name
        // alone.
        if(m_productType.equals("1")){
        	LogD( "payForProduct m_productType = 1, m_goodsList.size = " + m_goodsList.size());
            if (by_merchant.equals("25")){
            	// An empty goods list adds no denomination at all.
            	if(m_goodsList.size() > 0){
            		widget.vAddDenomination(m_goodsList.get(0).goods_price, m_goodsList.get(0).goods_name);
            	}
            }else{
            	for(int i = 0; i < m_goodsList.size(); i++){
                	widget.vAddDenomination(m_goodsList.get(i).goods_price, m_goodsList.get(i).goods_num + " " + m_goodsList.get(i).goods_name);
                } 
            }
            
        }else if(m_productType.equals("2")){
        	LogD( "payForProduct m_productType = 2, m_goodsList.size = " + m_goodsList.size());
        	if (by_merchant.equals("25")){
        		if(m_goodsList.size() > 0){
        			LogD( "payForProduct m_productType = 2, m_goodsList.goods_price = " + m_goodsList.get(0).goods_price);
        			widget.vAddDenomination(m_goodsList.get(0).goods_price, m_goodsList.get(0).goods_name);
        		}
            }else{
            	for (int i = 0; i < m_goodsList.size(); i++) {
        			widget.vAddDenomination(m_goodsList.get(i).goods_price, m_goodsList.get(i).goods_num + " " + m_goodsList.get(i).goods_name);
                }
            }       
        }
        else{
        	LogD( "payForProduct m_productType = 2, m_goodsList.size = " + m_goodsList.size());
        	if (by_merchant.equals("25")){
        		if(m_goodsList.size() > 0){
        			LogD( "payForProduct m_productType = 2, m_goodsList.goods_price = " + m_goodsList.get(0).goods_price);
        			widget.vAddDenomination(m_goodsList.get(0).goods_price, m_goodsList.get(0).goods_name);
        		}
            }else{
            	for(int i = 0; i < m_goodsList.size(); i++){
            		widget.vAddDenomination(m_goodsList.get(i).goods_price, m_goodsList.get(i).goods_name);
            	}
            }               	        	  
         }        
        
        // The commit schedules the widget into the frmDraneZa container; it is shown after
        // onCreate returns, not immediately.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.frmDraneZa, widget);
        fragmentTransaction.commit();
    }


    @Override
    public void delUniBoxWidget(JSONObject jObj) {
    	StringBuilder strbuild = null;
    	LogD( "delUniBoxWidget");
    	// Builds a six-line summary; if any of the six keys is missing, get throws and the summary
    	// falls back to the full JSON text.
    	try {
            strbuild = new StringBuilder();
            strbuild.append("status : ").append(jObj.get("status")).append("\n");
            strbuild.append("type : ").append(jObj.get("type")).append("\n");
            strbuild.append("amount : ").append(jObj.get("amount")).append("\n");
            strbuild.append("trxNo : ").append(jObj.get("trxNo")).append("\n");
            strbuild.append("reference : ").append(jObj.get("reference")).append("\n");
            strbuild.append("message : ").append(jObj.get("message")).append("\n");
        }
        catch(JSONException jex) {
            strbuild = new StringBuilder();
            strbuild.append(jObj.toString());
        }
        AlertDialog pDlg = new AlertDialog.Builder(IAPDranezaPayActivity.this).create();	        
        pDlg.setTitle("DraneZa");
        pDlg.setMessage(strbuild.toString());
        // Finishing the activity only on OK means the result set below is already in place when it
        // is delivered.
        pDlg.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	LogD( "onClick");
                pDlg.dismiss();
                finish();                    
            }
        });
        // show does not block, so the result is set while the dialog is open. That result uses
        // optInt, so a missing or non-numeric status counts as failure 1.
        pDlg.show();
        // status 1 is a paid widget; 0 tells the plug-in success, 1 failure
        setResult(jObj.optInt("status") == 1 ? 0 : 1, getIntent());
        LogD( "setResult");
    }
}
