package com.selronex.jianai.view;

/**
 * 实现此接口即表明该View是可以被拖动的，并且能够判断是否可以开始拖动
 */
public interface Pullable {
	/**
	 * 判断是否可以开始下拉 * @return true如果可以下拉否则返回false
	 */
	boolean canPullDown();
	/** * 判断是否可以开始上拉 
	 * @return true如果可以上拉否则返回false */
	boolean canPullUp();
}
