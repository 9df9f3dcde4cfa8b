package cn.jalmetia.client3.adapter;

import android.widget.TextView;

//android ViewHolder快速定位布局元素功能
class ViewHolder {  
    
    //把你需要定义的界面元素集中到该类中当成变量
    
    TextView textView;  
    
    }
