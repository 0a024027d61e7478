package com.sollero.sunbreakfast;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sollero.sunbreakfast.entiy.ProductInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the two carts that the order screens share: shoppingCart for single orders and cacheCart
 * for the week plan.
 */
public class BaseApplication extends Application {
	public List<ProductInfo> shoppingCart = new ArrayList<ProductInfo>();
	public List<ProductInfo> cacheCart = new ArrayList<ProductInfo>();

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public List<ProductInfo> getShoppingCart() {
		return shoppingCart;
	}

	public List<ProductInfo> getCacheCart() {
		return cacheCart;
	}
}
