/*
 * Lists users as company cards showing name, scope, introduction, region and logo, using rows of
 * item_home_user. getView reuses convertView when one is given but looks up its views on every
 * call. It fills them with orUnfilled, which puts a placeholder in any blank field. Logos load
 * through ImageLoader with rounded corners and caching, and without a logo a local default bitmap
 * is decoded, rounded and set instead.
 */
package cn.jalmetia.client3.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalmetia.client3.simplebean.User;
import cn.jalmetia.client3.utils.JalmetiaUtils;
import cn.jalmetia.client8_375.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.LinkedList;

public class HomeUserAdapter extends BaseAdapter {
    private LayoutInflater inflater=null;
    private Context context;
    private LinkedList<User> users;
    public ImageLoader imageLoader; 
    public DisplayImageOptions options; 
    public HomeUserAdapter(Context context,LinkedList<User> users) {
        this.context = context;
        this.users=users;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        imageLoader = ImageLoader.getInstance(); 
        
        options = new DisplayImageOptions.Builder() 
        .showStubImage(R.drawable.web_image_default_icon_80_80) 
        .showImageForEmptyUri(R.drawable.web_image_default_icon_80_80) 
        .showImageOnFail(R.drawable.web_image_default_icon_80_80) 
        .cacheInMemory() 
        .cacheOnDisc() 
        .displayer(new RoundedBitmapDisplayer(20)) 
        .build(); 
    }
    @Override
    public int getCount() {
        return users.size();
    }
    @Override
    public Object getItem(int position) {
        return users.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	if (convertView == null){
    		convertView = inflater.inflate(R.layout.item_home_user, null);
    	}
    	TextView title= (TextView) convertView.findViewById(R.id.home_user_title);
    	TextView scope=(TextView) convertView.findViewById(R.id.home_user_scope);
    	TextView introduction= (TextView) convertView.findViewById(R.id.home_user_introduction);
    	TextView address= (TextView) convertView.findViewById(R.id.home_user_address);
    	ImageView img=(ImageView) convertView.findViewById(R.id.home_user_img);
    
    	User user=users.get(position);
    	title.setText(orUnfilled(user.getComName()));
    	scope.setText(orUnfilled(user.getComScope()));
    	introduction.setText(orUnfilled(user.getComIntroduction()));
    	// The joined text always contains the space, so orUnfilled never replaces the address.
    	address.setText(orUnfilled(user.getProvinceName()+" "+user.getAreaName()));
    	
    	String img_url = user.getUserLogo();
    	// A path made only of whitespace counts as empty here.
    	if (img_url != null && !img_url.trim().equals("")){
    		imageLoader.displayImage("http://media.example"+img_url, img,options);
    	}else{
    		// For a row without a logo, the default drawable is decoded and rounded again on every
    		// call.
    		Bitmap defBitmap =JalmetiaUtils.getRoundedCornerBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.web_image_default_icon_80_80),10.0F); 
    		img.setImageBitmap(defBitmap);

    	}
    	return convertView;
    }
    /**
     * Returns the fixed placeholder for null, empty or the literal text "(null)", and otherwise
     * returns the text unchanged; a single space, for example, is kept.
     */
    private String orUnfilled(String text){
		String txt;
		if(text == null || text.equals("") || "(null)".equals(text)){
			txt = "未填写";
		}else{
			txt = text;
		}
		return txt;
	}
}
