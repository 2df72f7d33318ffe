/*
 * Shows one button per operator name. On a tap it asks the gateway for the tapped track's
 * caller-tune record, picks the code for that operator and dials a prefix plus that code. getView
 * tags each button with its row position, and the click listener reads the tag back and passes it,
 * with a track id taken from strTAG, to makecallCRBT. That method does the network lookup, the
 * per-operator selection and the call on the thread that handles the click.
 */
package com.zenlelia.venus.instrumentalmelodies.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.zenlelia.venus.instrumentalmelodies.CommonMethods;
import com.zenlelia.venus.instrumentalmelodies.Constants;
import com.zenlelia.venus.instrumentalmelodies.MainActivity;
import com.zenlelia.venus.instrumentalmelodies.R;
import com.zenlelia.venus.instrumentalmelodies.reemparser.ReemParser;

import java.util.ArrayList;

public class CrbtListViewAdapter extends ArrayAdapter {
    private Context mContext;
    private int id;
    private String[] items;
    /**
     * Hold the last code read for each operator; a later tap overwrites them.
     */
    public String Vodafone_CRBT_No,Airtel_CRBT_No,Idea_CRBT_No,Aircel_CRBT_No;
    String [] strTAG = null;
    public ReemParser parser;
    public String callNo;
    public String strOeratorCode;

    public CrbtListViewAdapter(Context context, int textViewResourceId, String[] arrOperators) {
        super(context, textViewResourceId, arrOperators);
        mContext = context;
        id = textViewResourceId;
        items = arrOperators;
    }

    /**
     * The four-argument form also stores strTAG, which the click listener indexes; the
     * three-argument form leaves it null.
     */
    public CrbtListViewAdapter(Context context, int crbtListItem, String[] arrOperators, String[] strPassedTAG) {
        super(context, crbtListItem, arrOperators);
        mContext = context;
        id = crbtListItem;
        items = arrOperators;
        strTAG = strPassedTAG;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View mView = v;
        if (mView == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = vi.inflate(id, null);
        }

        Button btn = (Button) mView.findViewById(R.id.crbt_list_item_pb);
        // The position is stored as a string tag and parsed back in onClick, so a recycled view
        // dials the row it currently shows; the listener is replaced on every call.
        btn.setTag("" + position);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A seven-element tag array supplies its Constants.YOUTTUBE_URI entry as the track
                // id; any other length uses Constants.TRACK_ID.
                if (strTAG.length == 7) {
                    makecallCRBT(strTAG[Constants.YOUTTUBE_URI],
                            Integer.parseInt(v.getTag().toString()));
                }
                else {
                    makecallCRBT(strTAG[Constants.TRACK_ID],
                            Integer.parseInt(v.getTag().toString()));
                }
            }
        });

        // A null entry leaves the button's existing text and color, which on a recycled view
        // belong to an earlier row.
        if (items[position] != null) {
            btn.setTextColor(Color.WHITE);
            btn.setText(items[position]);
        }
        return mView;
    }

    public void makecallCRBT (String trackid, int position_oerator) {
        // The position indexes this prefix array and selects the matching record key below, so
        // only positions 0 to 3 are valid; position 2, for example, uses prefix 56789.
        String[] arrCRBT = {"543211", "537", "56789", "53000"};
        callNo = null;
        strOeratorCode = arrCRBT[position_oerator];
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.cContext);
        AlertDialog alertDialog = alertDialogBuilder.create();

        if (Utilities.isNetworkAvailable(mContext)) {
            String strBannersongsUri = Constants.strGatewayUrl + "CRBT1&m::p3="
                    + trackid;
            parser = new ReemParser();
            // A null result shows the offline alert; each record in a non-null result is checked
            // in turn.
            ArrayList<String[][]> arrResultData = parser.getRecord(strBannersongsUri, mContext);
            if (arrResultData != null) {
                // Each qualifying record overwrites callNo, so the last one wins; a later record
                // without a code shows the toast but keeps an earlier callNo.
                for (int i = 0; i < arrResultData.size(); i++) {
                    String[][] strRecords = arrResultData.get(i);
                    try {
                        if (position_oerator == 0) {
                            Airtel_CRBT_No = parser.getValueofRecord(strRecords, "CRBT_Airtel");
                            // Only null or one-character trimmed values count as having no tune.
                            // With prefix 543211 and a value of 7788, callNo becomes 5432117788.
                            if (Airtel_CRBT_No != null && Airtel_CRBT_No.trim().length() != 1) {
                                callNo = strOeratorCode + Airtel_CRBT_No;
                                alertDialog.dismiss();
                            }
                            else {
                                Toast.makeText(mContext, "Sorry...This song is not for CallBack Tune.", Toast.LENGTH_SHORT).show();
                                alertDialog.dismiss();
                            }
                        }
                        else if (position_oerator == 1) {
                            Vodafone_CRBT_No = parser.getValueofRecord(strRecords, "CRBT_Vodafone");
                            if (Vodafone_CRBT_No != null && Vodafone_CRBT_No.trim().length() != 1) {
                                callNo = strOeratorCode + Vodafone_CRBT_No;
                                alertDialog.dismiss();
                            }
                            else {
                                Toast.makeText(mContext, "Sorry...This song is not for CallBack Tune.", Toast.LENGTH_SHORT).show();
                                alertDialog.dismiss();
                            }
                        }
                        else if (position_oerator == 2) {
                            Idea_CRBT_No = parser.getValueofRecord(strRecords, "CRBT_IDEA");
                            if (Idea_CRBT_No != null && Idea_CRBT_No.trim().length() != 1) {
                                callNo = strOeratorCode + Idea_CRBT_No;
                                alertDialog.dismiss();
                            }
                            else {
                                Toast.makeText(mContext, "Sorry...This song is not for CallBack Tune.", Toast.LENGTH_SHORT).show();
                                alertDialog.dismiss();
                            }
                        }
                        else if (position_oerator == 3) {
                            Aircel_CRBT_No = parser.getValueofRecord(strRecords, "CRBT_aircel");
                            if (Aircel_CRBT_No != null && Aircel_CRBT_No.trim().length() != 1) {
                                callNo = strOeratorCode + Aircel_CRBT_No;
                                alertDialog.dismiss();
                            }
                            else {
                                Toast.makeText(mContext, "Sorry...This song is not for CallBack Tune.", Toast.LENGTH_SHORT).show();
                                alertDialog.dismiss();
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                CommonMethods.openOfflineAlert(mContext);
                alertDialog.dismiss();
            }

            // Nothing is dialed unless some record gave a code. ACTION_CALL places the call at
            // once rather than opening the dialer, and it needs the CALL_PHONE permission.
            if (callNo != null) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + callNo));
                mContext.startActivity(callIntent);
            }
        }
        else {
            // Without a network no request is made; the network alert is shown instead.
            CommonMethods.openNetworkAlert(mContext);
            alertDialog.dismiss();
        }
    }
}
