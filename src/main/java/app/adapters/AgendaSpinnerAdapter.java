/*
 * Supplies spinner rows for a list of agenda beans, where both the closed spinner view and every
 * drop-down row are inflated fresh from one layout and labelled with the agenda name at that
 * position.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meltedor.android.R;
import com.meltedor.android.models.AgendaBean;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import java.util.ArrayList;

public class AgendaSpinnerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<AgendaBean> agendas;

    public AgendaSpinnerAdapter(Context context, ArrayList<AgendaBean> agendas){
        this.agendas = agendas;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Ignores any recycled convertView and inflates a new view on each call, so every row costs
     * one inflation; position must be inside agendas or get throws.
     */
    private View createItemView(int position){
        View root = this.inflater.inflate(R.layout.spinner_text_view, null);
        IntroBookRegularTextView itemLabel = root.findViewById(R.id.text_view);
        itemLabel.setText(agendas.get(position).getAgendaName());
        return root;
    }

    @Override
    public int getCount() {
        return agendas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers cannot read a bean back through this adapter
        // and must index agendas themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position);
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position);
    }
}
