/*
 * Shows a member's profile page: the user's own page when from_where is 1, where it can be edited,
 * or another member's page when from_where is 2, where it is read-only and offers paid video
 * viewing and an invite button. Once the views are built, the page loads through a chain of HTTP
 * requests: homepage info, then media info (poster and authentication video), then certification
 * badges, then the photo grid, then the dating list. Each step starts from the previous response,
 * mostly through a message posted with a 300 ms delay. Every request reports to the single
 * myPageHandler, and a set of boolean flags records which request or user action is in flight, so
 * the handler knows how to read each response body. Results from the editing screens come back
 * through onActivityResult, which updates the views and re-runs parts of the chain, while values
 * such as mood, age and the photo count are mirrored into the SimpleLoveApplication singleton.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.adapter.MyPageDateAdapter;
import com.selronex.jianai.adapter.OppositeMemberDateAdapter;
import com.selronex.jianai.adapter.PersonalPhotoAdapter;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.beans.MyPageDateInfo;
import com.selronex.jianai.beans.MyPagePhotoInfo;
import com.selronex.jianai.beans.OppositePageDateInfo;
import com.selronex.jianai.thread.FileDownloadThread;
import com.selronex.jianai.util.ActivitiesCallBack;
import com.selronex.jianai.util.ActivitiesCallBack.OnMethodCallback;
import com.selronex.jianai.util.FileUtils;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.HttpFileConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CircularImageView;
import com.selronex.jianai.view.CornerListView;
import com.selronex.jianai.view.CustomDialog;
import com.selronex.jianai.view.DashedLine;
import com.selronex.jianai.view.LoadingDialog;
import com.selronex.jianai.view.MemberDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for the anonymous Handler subclass below, which keeps an implicit
 * reference to this activity for as long as its messages are queued, including the delayed ones.
 */
@SuppressLint("HandlerLeak")
public class MyHomePageActivity extends BaseActivity implements
		OnClickListener, OnMethodCallback {
	private static final String TAG = "MyHomePageActivity";
	private Button btn_homepage_return;
	private RelativeLayout homepage_tab_layout;
	/**
	 * Holds the photo GridView found in viewInit, but is typed as AbsListView, so only list-level
	 * calls such as setAdapter, setLayoutParams and the item listeners are made through it.
	 */
	private AbsListView gridView;
	private PersonalPhotoAdapter myAdapter;
	private CornerListView my_page_date_list;
	private MyPageDateAdapter myPageDateAdapter;
	private OppositeMemberDateAdapter oppositeMemberDateAdapter;
	/**
	 * Created anew in the DID_START branch for photo-list and upload requests. Later code calls
	 * isShowing and dismiss on it without a null check, so a photo-list or upload response must
	 * not be handled before such a DID_START has run.
	 */
	private LoadingDialog loadingDlg;
	private FrameLayout my_homepage_video_authentic_sub_layout;
	private MemberDialog dlg_invite;
	private TextView my_homepage_standard_info,my_homepage_login_status,my_homepage_mood_status,my_homepage_dynamics,my_homepage_no_photo,my_homepage_invite;
    private TextView homepage_title,my_homepage_no_date,go_check_more_date,go_improve_info,go_improve_mood,go_modify_photo,go_add_video;
    private Context context;
    /**
     * The shared ActivitiesCallBack instance. invokeMethod is called when leaving the own page and
     * after a poster upload succeeds.
     */
    private ActivitiesCallBack mBridge;
    private LinearLayout my_homepage_video_auenthtic_first_layout;
    private LinearLayout my_homepage_video_auenthtic_second_layout;
    private LinearLayout my_homepage_video_auenthtic_third_layout;
    private ImageView my_homepage_video_review,my_homepage_photo_review,my_homepage_video,my_homepage_title_authentic_member,my_homepage_video_mask,my_homepage_video_authentic_lock;
   private  ImageView my_homepage_video_photo_show,homepage_title_authentic_member,homepage_title_authentic_vip,homepage_title_authentic_video,homepage_title_authentic_job,homepage_poster_review;
    private CircularImageView my_homepage_poster;
    /**
     * Approval states read from media info for the video entry (type 3) and its photo entry (type
     * 4). -1 and 0 pick the review-pending and review-failed icons on the own page, and a photo
     * state of 1 is required to show the video block on another member's page.
     */
    private int my_authentic_video_state;
    private int my_authentic_video_photo_state;
    private int from_where; // 1、个人资料页
                            // 2、查看其他会员的访问页
    private DashedLine mood_dashed_line,photo_dashed_line,date_dashed_line,improve_info_dashed_line,video_dashed_line;
    private LinearLayout.LayoutParams dashed_line_params_1,dashed_line_params_2,dashed_line_params_3,dashed_line_params_4,dashed_line_params_5;
    private LinearLayout.LayoutParams grid_params,grid_single_line_params,no_photo_params;
    
    /**
     * Request tags. All responses arrive at one handler, which reads the body according to
     * whichever of these flags is set and then clears it. Each flag is set just before its request
     * is sent, so only one request of a kind may be outstanding at a time. When several flags are
     * set, the order of the checks in the handler decides which one claims the response.
     */
    private boolean isGetHomepageInfo = false;
    private boolean isGetMediaInfo = false;
    private boolean isUploadImg = false;
    private boolean isDeleteImg = false;
    private boolean isUploadPoster = false;
    private boolean isGetCertification = false;
    private boolean doCheckWatchVideoCost = false;
    private boolean doGetPhotoList = false;
    private boolean doGetDate = false;
    private boolean isDeleteDate = false;
    private boolean isVideoWatchCost = false;
    /**
     * vip and photo_not_allowed are filled from the homepage response. That response is handled
     * before the certification and photo responses, which read these two flags.
     */
    private boolean isVip = false;
    private boolean isPhotoCanBeChecked= false;
    private boolean  isImproveUserInfo = false;              
    /**
     * True when the member has more than seven photos. The grid then holds seven photos plus a
     * final more tile, so the item click and long-click handlers treat the last position
     * differently.
     */
    private boolean isHasMorePhoto = false;
    /**
     * Set before a reload that follows a return from another screen. They tell the photo or dating
     * handler to empty its lists first, so the reloaded entries replace the old ones instead of
     * being appended.
     */
    private boolean isBackFromPhotoList = false;
    private boolean isBackFromDateList = false;
    private boolean isBackFromAddVideo = false;
    /**
     * True while the own page shows an existing video. The add-video button then asks before
     * deleting the current video instead of opening the recorder directly.
     */
    private boolean isAlreadyHasVideo = false;
    private boolean isReAuthenticVideo = false;
    private boolean isMoodModified = false;
    
    /**
     * Path of a photo chosen in PhotoSelectActivity. It waits here until refreshImgGrid starts its
     * upload and is then reset to empty.
     */
    private String img_path = "";
    private String default_picturePath = "";
    private String default_only_for_vip_picturePath="";
    private String picturePath = "";
    private String local_poster_path = "";
    private String poster_path = "";
    /**
     * refreshVideo shows the video block only when picturePath, video_net_path and
     * video_local_path are all non-empty; any empty one gives the add-video layout instead.
     */
    private String video_local_path = "";
    private String video_net_path = "";
    /**
     * Display strings built by doRefreshMyPageInfo, such as "28岁" or "180cm以上". doImproveUserInfo
     * parses these exact formats back into numbers through the application copies, so the two
     * methods must change together.
     */
    private String age = "",height = "",weight = "",education = "", date_intention = "",income = "",marriage = "",address = "",mood = "",temp_mood = "";
    /**
     * Read from the homepage response for another member. video_can_be_watch "1" means the video
     * may be watched and "0" means it is closed. watch_fee_show "true" lets the video play
     * directly, while "false" requires a fee check first.
     */
    private String video_can_be_watch = "";
    private String watch_fee_show = "";
    /**
     * img_urls_no_default holds full image URLs of the real photos, without the more tile, and is
     * handed to ImagePagerActivity. img_urls_no_prefix holds raw server paths from which media ids
     * are cut for deletion. img_urls_photo_belong_to_video holds the single URL of the video's
     * photo.
     */
    private ArrayList<String> img_urls_no_default,img_urls_no_prefix,img_urls_photo_belong_to_video; 
    /**
     * pageInfo backs myAdapter and may end with one of the default tiles. tempPageInfo gathers
     * another member's approved photos before the seven-item cut and is emptied after each use.
     */
    private ArrayList<MyPagePhotoInfo> pageInfo,tempPageInfo;
    private ArrayList<MyPageDateInfo> myDateInfo;
	private ArrayList<OppositePageDateInfo> oppositeMemberDateInfo;
    /**
     * fileSize and downloadedSize are written from the download thread, not the UI thread.
     * current_date_list_position is the dating row chosen for deletion and is read again when the
     * cost and delete responses arrive.
     */
    private int currentPhotoPosition,current_date_list_position,fileSize,downloadedSize,regdays,trend;
    /**
     * The more tiles appended after seven photos: one plain, one marked as VIP-only.
     * setMyPagePhoto removes them from pageInfo by identity before every rebuild, so at most one
     * of them ends the grid.
     */
    private MyPagePhotoInfo defaultInfo,defaultInfoForVip;
    private String job_type = "";
    
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    
    /**
     * Handler message codes (5, 6, 9, 10, 16) and activity request codes (7, 8, 11 to 15) share
     * one numbering. The message codes are case labels in the same switch as the
     * HttpConnectionUtils DID_ constants, so the compiler rejects any value equal to one of those.
     */
    private static final int DO_GET_CERTIFICATION = 5;
    private static final int REFRESH_VIDEO_GRID = 6;
    private static final int GO_IMPROVE_INFO = 7;
    private static final int GO_IMPROVE_MOOD = 8;
    private static final int DO_GET_PHOTO_LIST = 9;
    private static final int DO_GET_DATE = 10;
    private static final int GO_TO_SELECT_PHOTO = 11;
    private static final int GO_TO_SELECT_VIDEO = 12;
    private static final int GO_TO_CHECK_MORE_PHOTO = 13; 
    private static final int GO_TO_CHECK_MORE_DATE= 14;
    private static final int GO_TO_CHOOSE_POSTER = 15;
    private static final int EXIT_AFTER_INVOKE = 16;
    
    /**
     * Central dispatcher. HTTP progress and results arrive as DID_START, DID_ERROR and
     * DID_SUCCEED, with the body string in msg.obj for DID_SUCCEED. The other cases are the step
     * messages this activity posts to itself so that the load chain and the delayed exit run on
     * the UI thread.
     */
    private Handler myPageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what){
            case HttpConnectionUtils.DID_START: 
            	// Only photo-list and upload requests show a progress dialog; every other request
            	// runs silently.
            	if(doGetPhotoList || isUploadImg){
	                    if(doGetPhotoList)
	                         loadingDlg = new LoadingDialog(context, "正在获取相册，请稍后...");	                    
	                    if(isUploadImg)
	                         loadingDlg = new LoadingDialog(context, "正在提交，请稍后...");
	                    // When both flags are set, as after an upload success starts the photo
	                    // reload, the second assignment wins and the dialog carries the submit
	                    // text.
	                    if(!loadingDlg.isShowing())                  
	                         loadingDlg.show();	                   
            	   }
                    break;
            case HttpConnectionUtils.DID_ERROR:
            	// Closes any progress dialog and shows a generic error dialog whose buttons do
            	// nothing. The tag flag of the failed request is not touched here.
            	if(context!=null){
	                    if(loadingDlg != null && loadingDlg.isShowing()){
	                         loadingDlg.dismiss();
	                    } 
	                        CustomDialog.showRadioDialog(context,
	                                "请求错误,请稍候再试",
	                                new CustomDialog.DialogClickListener() {
	
	                                     @Override
	                                     public void confirm() {
	                                    	 
	                                     }
	
	                                     @Override
	                                     public void cancel() {
	                                    	 
	                                     }       
	                                });                        
            	}          
                    break;
            case HttpConnectionUtils.DID_SUCCEED:
            	// Strips a leading byte order mark so that the string match and the JSON parsers
            	// below see the body from its first real character.
            	String tmp = JsonTokener((String) msg.obj);
            	Log.i(TAG, tmp);
            	// Recognises the body {"media":"empty"} by position: "media" starts at index 2,
            	// after the brace and quote, and "empty" at index 10, after the colon and the
            	// second quote. This fixed-offset match is needed because such a body is not the
            	// array the normal media path expects.
            	if(tmp.regionMatches(2, "media", 0, 5)&&tmp.regionMatches(10, "empty", 0, 5)){
            		// A media request that found no media. Unless the user is returning from the
            		// video screen, the poster goes back to its default image, and passing null
            		// makes doRefreshMyAuthenticInfo clear all three video paths.
            		if(isGetMediaInfo){
                        isGetMediaInfo = false;
                        if(!isBackFromAddVideo)
                        	setPageDefaultInfo();                      	
                        try {
							doRefreshMyAuthenticInfo(null);
						} catch (JSONException e) {
							e.printStackTrace();
						}
                     	// Returning from the video screen only refreshes the video block. The
                     	// first load instead continues the chain to the certification request.
                     	if(isBackFromAddVideo){                   		
                       	      isBackFromAddVideo = false;
                       	      }else{
                       	    	 myPageHandler.sendEmptyMessageDelayed(DO_GET_CERTIFICATION, 300);
                       	      }    
                     }
            	}else{
						try {
							// Both media info and the photo list arrive as JSON arrays, so these
							// flags, checked in this order, decide which parser gets the array.
							// Every other body is read as a JSON object below.
							if(isGetMediaInfo){
								isGetMediaInfo = false;
								
								if(!isBackFromAddVideo)
									setMyHomePageInfo(new JSONArray(tmp==null?"":tmp.trim()));									
								
								doRefreshMyAuthenticInfo(new JSONArray(tmp==null?"":tmp.trim()));								
                  
                      	      if(isBackFromAddVideo){
                      		      isBackFromAddVideo = false;
                      	         }else{
                      		      myPageHandler.sendEmptyMessageDelayed(DO_GET_CERTIFICATION, 300);
                      	         }                    	 
                           } else if(doGetPhotoList){
                        	   doGetPhotoList = false;
                        	   // removeAll with the list itself as argument empties it. The three
                        	   // photo lists are emptied before an upload reload so that
                        	   // setMyPagePhoto rebuilds them from scratch.
                        	   if(isUploadImg){
                        		   img_urls_no_default.removeAll(img_urls_no_default);
                        		   img_urls_no_prefix.removeAll(img_urls_no_prefix);
                        		   pageInfo.removeAll(pageInfo);
                        	   }
                        	   
                        	   if(isBackFromPhotoList){
                        		   isBackFromPhotoList = false;
                        		   img_urls_no_default.removeAll(img_urls_no_default);
                        		   img_urls_no_prefix.removeAll(img_urls_no_prefix);
                        		   pageInfo.removeAll(pageInfo);
                        	   }                        	                       	   
                        	   try {
                        	       setMyPagePhoto(new JSONArray(tmp==null?"":tmp.trim()));
                        	   } catch (JSONException e) {
                        	       e.printStackTrace();
                        	   }
                        	   // An upload reload stops here, and only the other photo loads go on
                        	   // to the dating list. After returning from publishing a dating,
                        	   // this step is what reloads the dating list.
                        	   if(isUploadImg){
                        		    isUploadImg = false;
                              }else{
                            	  myPageHandler.sendEmptyMessageDelayed(DO_GET_DATE, 300);
                              }                   	 
                           } else {	
                        	   // Object responses are told apart by their keys: msg carries the
                        	   // result of an action, coins a price quote, datings the dating
                        	   // list, and anything else is a certification or homepage body.
                        	   JSONObject jObject = new JSONObject(tmp==null?"":tmp.trim());
                        	   if(jObject.has("msg")){
                              if("success".equals(jObject.getString("msg"))){     	                            	  
                            	   // Several action flags are tested one after another, because
                            	   // one success message is shared by every action on the own
                            	   // page.
                            	   if( 1 == from_where ){	
                            		     if(isUploadPoster){
                            		        isUploadPoster = false;		  
                            		           CustomDialog.showRadioDialog(context,
                                                   "头像修改成功",
                                                   new CustomDialog.DialogClickListener() {

                                                        @Override
                                                        public void confirm() {
                                     	 
                                                        }

                                                        @Override
                                                        public void cancel() {
                                     	 
                                                        }       
                                                   });                     		  		    	    					
                            		        // The poster change is passed on through the shared
                            		        // bridge right after the success dialog is shown.
                            		        mBridge.invokeMethod();
                            		     }
                            		     // isUploadImg stays true through the reload, so that the
                            		     // photo-list response empties the lists and skips the
                            		     // dating step.
                            		     if(isUploadImg){
                            		    	 if(loadingDlg.isShowing()){
                            		    		 loadingDlg.dismiss();
                           	        }    
                            		    	 doGetPhotoList();
                            		     }                            		        
                            		     // isDeleteImg is not cleared here; doGetPhotoList clears
                            		     // it and empties the photo lists before it asks for the
                            		     // list again.
                            		     if(isDeleteImg){                  		    	
             		                        CustomDialog.showRadioDialog(context,
             		                               "删除照片成功",
             		                                new CustomDialog.DialogClickListener() {

                                                         @Override
                                                         public void confirm() {
              	 
                                                         }

                                                         @Override
                                                         public void cancel() {
              	 
                                                         }       
                                                    });      
                            		    	 doGetPhotoList();
                            		     }                               		     
                            		     if(isImproveUserInfo){
                            		    	 isImproveUserInfo = false;
                            		     }                          		     
                            		     // The old video and its photo were deleted on the server.
                            		     // The downloaded copy is removed and all three paths are
                            		     // cleared, the add-video layout is shown, and the
                            		     // recording screen opens at once.
                            		     if(isReAuthenticVideo){
                            		    	 isReAuthenticVideo = false;
                            		    	 isAlreadyHasVideo = false;
                            		    	 File local_video = new File(video_local_path);
                            		    	 if(local_video.isFile()&&local_video.exists())
                            		    	 local_video.delete();
                            		    	 video_local_path = "";
                            		    	 video_net_path = "";
                            		    	 picturePath = "";                          		    	
		                            		 my_homepage_video_auenthtic_first_layout.setVisibility(View.INVISIBLE);
		                                     my_homepage_video_auenthtic_second_layout.setVisibility(View.VISIBLE);
			                                 go_add_video.setText("添加");
			                                 video_dashed_line.setLayoutParams(dashed_line_params_2);
			                                 Intent intent = new Intent(context,AuthenticVideoActivity.class);
			     		                     Bundle bundle = new Bundle();
			     		                     bundle.putBoolean("needCallBack", false);
			     		                     intent.putExtras(bundle);
			     		                     startActivityForResult(intent,GO_TO_SELECT_VIDEO);
			     		                     overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			     		                     MobclickAgent.onEvent(context, "PageAuthenticVideo");
                            		     }
                            		     // Removes the row the user long-pressed, redraws the
                            		     // list, then reloads the datings from the server so the
                            		     // list matches it.
                            		     if(isDeleteDate){
                            		    	 isDeleteDate = false;
                            		    	 myDateInfo.remove(current_date_list_position);
                            		    	 myPageDateAdapter.setDate(myDateInfo);
                      	                 myPageDateAdapter.notifyDataSetChanged();
                      	                 doGetDate();
			                             CustomDialog.showRadioDialog(context,
			                                "成功删除此约会",
			                                new CustomDialog.DialogClickListener() {

			                                     @Override
			                                     public void confirm() {
			                      	 
			                                     }

			                                     @Override
			                                      public void cancel() {
			                      	 
			                                     }       
			                                });                            		     }                                                            		
                              }else if(2 == from_where){                           	
      						    if(isVideoWatchCost){
      						    	isVideoWatchCost = false;
      						    	watch_fee_show = "true";
      					            Intent intent = new Intent(Intent.ACTION_VIEW);
      					            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      					            intent.setDataAndType(Uri.fromFile(new File(video_local_path)),"video/*");
      					            startActivity(intent);      					            
      						     }
                              }
                            }else if("Not enough coins".equals(jObject.getString("msg"))){
                         	   // Only a dating delete or a video fee can run short of coins. Both
                         	   // offer a jump to ReChargeActivity, and cancelling does nothing.
                         	   if(1 == from_where){
                         		  if(isDeleteDate){
                          		    isDeleteDate = false;
                          	        CustomDialog.showSelectDialog(context,
                          	                "您当前余额不足，去充值吗？",
                          	                new CustomDialog.DialogClickListener() {
                          			 
                          	                     @Override
                          	                     public void confirm() {	
                          	                    	 Intent intent = new Intent(context,ReChargeActivity.class);
      	    	                                     context.startActivity(intent);
      	    	                                     overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
      	    	                                     MobclickAgent.onEvent(context, "PageRecharge");         
                          	                     }
                          			 
                          	                     @Override
                          	                     public void cancel() {
                          			 
                          	                     }
                          	         });                          	       
                         		  }
                         	   }else if(2 == from_where){
    						   if(isVideoWatchCost){
    						      isVideoWatchCost = false;
                         	            CustomDialog.showSelectDialog(context,
                         	            "您当前余额不足，去充值吗？",
                         	             new CustomDialog.DialogClickListener() {
                         			 
                         	                   @Override
                         	                   public void confirm() {	
                         	                	   Intent intent = new Intent(context,ReChargeActivity.class);
 	    	                                       context.startActivity(intent);
 	    	                                       overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
 	    	                                       MobclickAgent.onEvent(context, "PageRecharge");  
                         	                   }
                         			 
                         	                   @Override
                         	                   public void cancel() {
                         			 
                         	                   }
                              });
                         	            }
    						      
                         	   }
                              }else if("fail".equals(jObject.getString("msg"))){	 
				     	                  // Restores the state from before the failed action. For
				     	                  // a failed video re-authentication, isAlreadyHasVideo
				     	                  // goes back to true so the next tap on the button asks
				     	                  // again.
				     	                  if(isUploadImg){
				     	                	  isUploadImg = false;
				     	                	  loadingDlg.dismiss();
				     	                  }
				     	                  if(isReAuthenticVideo){	                    		
    		                                   isReAuthenticVideo = false;
    		                                   isAlreadyHasVideo =true;
    	                                       CustomDialog.showRadioDialog(context,
			                                "重新认证视频失败，请重试",
			                                new CustomDialog.DialogClickListener() {

			                                     @Override
			                                     public void confirm() {
			                      	 
			                                     }

			                                     @Override
			                                     public void cancel() {
			                      	 
			                                     }       
			                                });	               
				     	                  }
				     	                  if(isDeleteDate){                    		
                         		    	 isDeleteDate = false;
			                             CustomDialog.showRadioDialog(context,
			                                "删除此约会失败",
			                                new CustomDialog.DialogClickListener() {

			                                     @Override
			                                     public void confirm() {
			                      	 
			                                     }

			                                     @Override
			                                     public void cancel() {
			                      	 
			                                     }       
			                                });                            		     
				     	                  } 
                           	  }else if("Parameter error".equals(jObject.getString("msg"))){
			                   	  // A parameter error is acted on only for a dating delete, which
			                   	  // reports the same failure message as a plain fail.
			                   	  if(isDeleteDate){                		              		    	 
    		                         isDeleteDate = false;		                     
	                                 CustomDialog.showRadioDialog(context,
	                                "删除此约会失败",
	                                 new CustomDialog.DialogClickListener() {

	                                  @Override
	                                  public void confirm() {
	                   	 
	                                  }

	                                  @Override
	                                  public void cancel() {
	                   	 
	                                  }       
        	                         });     
    		                         }
			                   	  }
                        	 }else if(jObject.has("coins")){
                        		if( 1 == from_where ){
                        		     // A price of zero deletes at once without a confirmation
                        		     // dialog. Either way the dating id is taken from the row
                        		     // remembered when the delete was confirmed.
                        		     if(0==jObject.getInt("coins")){
                        		    	     isDeleteDate = true;
    	                     ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    	                     params.add(new BasicNameValuePair("dating_id",""+(myDateInfo.get(current_date_list_position).getDatingId())));
    	                     // Dating type 1 is closed through the money-dating request; any other
    	                     // type goes through the gift-dating request.
    	                     if(1 == myDateInfo.get(current_date_list_position).getDatingType()){
    	                    	new HttpConnectionUtils(context, myPageHandler).post("https://api.lovedate.example:9099/close_money_dating", params);
    	                     } else{
    	                        new HttpConnectionUtils(context, myPageHandler).post("https://api.lovedate.example:9099/close_gift_dating", params);
    	                             }
                        		   }else{
                        			    CustomDialog.showSelectDialog(context,
         	                            "您需要支付"+jObject.getInt("coins")+"简爱币来删除当前约会，继续吗？",
         	                  new CustomDialog.DialogClickListener() {
         			 
         	                          @Override
         	                      public void confirm() {	 
         	                    	     isDeleteDate = true;           	              		                
      	                          ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                  	              params.add(new BasicNameValuePair("dating_id",""+(myDateInfo.get(current_date_list_position).getDatingId())));
                  	              if(1 == myDateInfo.get(current_date_list_position).getDatingType()){
                  	        	        new HttpConnectionUtils(context, myPageHandler).post("https://api.lovedate.example:9099/close_money_dating", params);
                  	                 } else{
                  	        	        new HttpConnectionUtils(context, myPageHandler).post("https://api.lovedate.example:9099/close_gift_dating", params);
                  	                 	   } 	      
         	                      }
         		 
         	                        @Override
         	                      public void cancel() {
         		 
         	                      }
         	        });  
                        		  }
                        		} else if(2 == from_where){
                        			// Shows the price of watching the video. Confirming sends the
                        			// fee request with isVideoWatchCost set, and its success
                        			// branch above then plays the file.
                        			if(doCheckWatchVideoCost){
                        				doCheckWatchVideoCost = false;
						                CustomDialog.showSelectDialog(context,
				                                "查看对方视频需要花费"+jObject.getInt("coins")+"简爱币",
				                                new CustomDialog.DialogClickListener() {
				 
				                                     @Override
				                                     public void confirm() {
				                                    	 isVideoWatchCost = true;
				                                    	 new HttpConnectionUtils(context, myPageHandler).get("https://api.lovedate.example:9099/watch_fee_show?oppositeId="+SimpleLoveApplication.getAppInstance().getOppositeMemberId());
				                                     }
				 
				                                     @Override
				                                     public void cancel() {
				 
				                                     }
				                             });
                        			   }
                        		}
                        	 }else if(jObject.has("datings")){
                        		 // The dating list arrives wrapped in an object under datings,
                        		 // unlike photos and media, which arrive as bare arrays.
                        		 if(doGetDate){
                        			 doGetDate = false;
                        			 setMyDate(new JSONArray(jObject.getString("datings")));
                        			 }
                        	 } else {
	  	                              	  // Certification is handled before homepage info.
	  	                              	  // getString throws when a certification body lacks the
	  	                              	  // certificate key; the exception is caught below and the
	  	                              	  // chain stops there.
	  	                              	  if(isGetCertification){
	  	                              		 isGetCertification = false;	                              		 
	  	                              		 doRefreshCertificationInfo(jObject.getString("certificate"));
	  	                              		 // The next step, the photo grid, is posted with a 300
	  	                              		 // ms delay rather than requested inside this
	  	                              		 // callback.
	  	                              		 myPageHandler.sendEmptyMessageDelayed(DO_GET_PHOTO_LIST, 300);
	  	                              	  }
	  	                              	  if(isGetHomepageInfo){
	  	                              		 isGetHomepageInfo = false;	  	                              		     	                              		 
	  	                              		 // The homepage body has been applied, so job_type,
	  	                              		 // isVip and the watch flags are in place before the
	  	                              		 // media and certification responses that read them.
	  	                              		 doRefreshMyPageInfo(jObject);		  	                              			 	                              			    	                               	    	
			                                     doGetMediaInfo();
	  	                              	  }
	                              } 
                        	  }
                       } catch (JSONException e) {												
					 e.printStackTrace();
					}
            	}           	
                    break;
            case DO_GET_CERTIFICATION:
            	doGetCertification();
                    break;
            case REFRESH_VIDEO_GRID:
            	// Points video_local_path at the same file that doDownloadVideo writes for this
            	// page mode, so the thumbnail is taken from the finished download.
            	if( 1 == from_where )
                    video_local_path = FileUtils.videoDir + "MY_VIDEO_AUTHENTIC.mp4";
            	else if( 2 == from_where )
            		video_local_path = FileUtils.videoDir + "MEMBER_AUTHENTIC_VIDEO.mp4";
                    refreshVideo();
                    break;
            case DO_GET_PHOTO_LIST:
            	doGetPhotoList();
                break; 
            case DO_GET_DATE:
            	doGetDate();
                break;  
            // Posted 800 ms after invokeMethod when leaving the own page, so the activity finishes
            // a little after the bridge call.
            case EXIT_AFTER_INVOKE:
            	exit();
            	break;
            }
            }
    };
    /**
     * Options for the poster and the video photo: a white color for loading, empty URIs and
     * failures; caching in memory and on disc; and RGB_565 bitmaps, which use two bytes per pixel
     * instead of four.
     */
    DisplayImageOptions options;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// intentInit must run first because viewInit branches on from_where. viewInit must run
		// before dataInit because dataInit sets adapters on views that viewInit looks up. dataInit
		// ends by starting the request chain.
		super.onCreate(savedInstanceState);
		context = this;
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.color.color_white).showImageForEmptyUri(R.color.color_white).showImageOnFail(R.color.color_white)
				.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		mBridge = ActivitiesCallBack.getInstance();
		setContentView(R.layout.my_homepage_main);
        intentInit();
        viewInit();
        dataInit();
     }
    
    private void intentInit(){
    	// getInt returns 0 when the key is absent. With 0, none of the from_where branches in this
    	// class run, so the page shows no mode-specific content.
    	from_where = getIntent().getExtras().getInt("from_where");
    }
    
    private void dataInit(){
        // Local images for the more tile, one plain and one marked for VIP-only viewing, both in
        // FileUtils.pictureDir.
        default_picturePath=FileUtils.pictureDir+"my_page_photo_more.png";   
        default_only_for_vip_picturePath = FileUtils.pictureDir + "my_page_photo_more_only_for_vip.png";
        img_urls_no_default = new ArrayList<String>();  
        img_urls_no_prefix = new ArrayList<String>();
        img_urls_photo_belong_to_video = new ArrayList<String>();
        myDateInfo = new ArrayList<MyPageDateInfo>();
        // The default tiles are marked approved "1" and stat "0". Only the VIP flag sets the two
        // apart.
        defaultInfo = new MyPagePhotoInfo();
        defaultInfo.setApproved("1");
        defaultInfo.setPath(default_picturePath);
        defaultInfo.setStat("0");
        defaultInfo.setPhotoIfCanOnlyBeCheckedByVip(false);
        defaultInfoForVip = new MyPagePhotoInfo();
        defaultInfoForVip.setApproved("1");
        defaultInfoForVip.setPath(default_only_for_vip_picturePath);
        defaultInfoForVip.setStat("0");
        defaultInfoForVip.setPhotoIfCanOnlyBeCheckedByVip(true);
        // Both dating adapters are created, but only the one matching from_where is attached to
        // the list. The lists stay the same objects, and later code refills them in place.
        myPageDateAdapter = new MyPageDateAdapter(context, myDateInfo,0);
    	oppositeMemberDateInfo = new ArrayList<OppositePageDateInfo>();
        oppositeMemberDateAdapter = new OppositeMemberDateAdapter(context, oppositeMemberDateInfo,0);  
        if(1 == from_where)
             my_page_date_list.setAdapter(myPageDateAdapter);
    	   else if(2 == from_where)
    		my_page_date_list.setAdapter(oppositeMemberDateAdapter);
        pageInfo = new ArrayList<MyPagePhotoInfo>();            
        tempPageInfo = new ArrayList<MyPagePhotoInfo>();
        myAdapter = new PersonalPhotoAdapter(context,pageInfo);
        gridView.setAdapter(myAdapter);     
        // First step of the load chain; each later step is started from the response handler.
        doGetHomepageInfo();
    }
    private void viewInit(){
    	homepage_tab_layout = (RelativeLayout) findViewById(R.id.my_homepage_tab_layout);
    	// Sizes scale with the screen height. On a 1920-pixel-tall screen the tab bar gets
    	// (int)(1920 * 0.068) = 130 pixels, and the video area below gets (int)(1920 * 0.192) =
    	// 368.
    	homepage_tab_layout.setLayoutParams(new LinearLayout.LayoutParams(SimpleLoveApplication.getAppInstance().getScreenWidth(), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.068F)));
        my_homepage_video_authentic_sub_layout = (FrameLayout)findViewById(R.id.my_homepage_video_authentic_sub_layout);
        my_homepage_video_authentic_sub_layout.setLayoutParams(new LinearLayout.LayoutParams(SimpleLoveApplication.getAppInstance().getScreenWidth(), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.192F)));
        my_homepage_video_auenthtic_first_layout = (LinearLayout) findViewById(R.id.my_homepage_video_authentic_first_layout);
        my_homepage_video_auenthtic_second_layout = (LinearLayout) findViewById(R.id.my_homepage_video_authentic_second_layout);
        my_homepage_video_auenthtic_third_layout = (LinearLayout) findViewById(R.id.my_homepage_video_authentic_third_layout);
        my_homepage_video_auenthtic_third_layout.setVisibility(View.INVISIBLE);
    	
    	 gridView = (GridView) findViewById(R.id.my_homepage_photo_grid);
    	// A tap opens ImagePagerActivity at the tapped index, except that the last position opens
    	// the full photo list when isHasMorePhoto is set. On another member's page, both actions
    	// are skipped while photos are marked VIP-only.
    	gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only the more tile sits at pageInfo.size() - 1 when isHasMorePhoto is true.
				// Without extra photos the last item is an ordinary photo and opens the pager like
				// any other.
				if(position == pageInfo.size()-1){
                                    if(isHasMorePhoto){
                          if( 1 == from_where ){
                          Intent intent = new Intent(context,PublishDatePhotoActivity.class);
        		          Bundle bundle = new Bundle();
        		          bundle.putString("Photo_owner", "");
        		          intent.putExtras(bundle);
        		          // The own full list is opened for a result, so returning from it reloads
        		          // the grid. The other member's list is opened without a result.
        		          startActivityForResult(intent, GO_TO_CHECK_MORE_PHOTO);
        		          overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        }else if( 2 == from_where ){
                	      if(!SimpleLoveApplication.getAppInstance().getPhotoCanOnlyBeCheckedByVip()){
                	    	  Intent intent = new Intent(context,PublishDatePhotoActivity.class);
		            		  Bundle bundle = new Bundle();
		            		  bundle.putString("Photo_owner", SimpleLoveApplication.getAppInstance().getOppositeMemberNickname());
		            		  intent.putExtras(bundle);
		            		  context.startActivity(intent);
		                      overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                	          }
                                    }
                                    }else{
        	        // The pager receives only real photo URLs. Because the more tile always comes
        	        // last, a grid position below seven is also the right index into this array.
        	        String img_urls_no_default_temp[] = new String[img_urls_no_default.size()];
        	        img_urls_no_default.toArray(img_urls_no_default_temp);
        	        if( 1 == from_where ){
        	        Intent intent = new Intent(context, ImagePagerActivity.class);
					intent.putExtra("image_urls", img_urls_no_default_temp);
					intent.putExtra("image_index", position);
					context.startActivity(intent);
	                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        	        }else if( 2 == from_where ){
            	      if(!SimpleLoveApplication.getAppInstance().getPhotoCanOnlyBeCheckedByVip()){
            	    	Intent intent = new Intent(context, ImagePagerActivity.class);
    					intent.putExtra("image_urls", img_urls_no_default_temp);
    					intent.putExtra("image_index", position);
    					context.startActivity(intent);
    	                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        	          }
        	         }
        	       }
                       
						
				}else {
					String img_urls_no_default_temp[] = new String[img_urls_no_default.size()];
					img_urls_no_default.toArray(img_urls_no_default_temp);
					if( 1 == from_where ){
					Intent intent = new Intent(context, ImagePagerActivity.class);
					intent.putExtra("image_urls", img_urls_no_default_temp);
					intent.putExtra("image_index", position);
					context.startActivity(intent);
	                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					}else if( 2 == from_where ){
		              if(!SimpleLoveApplication.getAppInstance().getPhotoCanOnlyBeCheckedByVip()){
		            	Intent intent = new Intent(context, ImagePagerActivity.class);
						intent.putExtra("image_urls", img_urls_no_default_temp);
						intent.putExtra("image_index", position);
						context.startActivity(intent);
						overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					  }
					}
				}
			}
		});
    	// Deletion by long press works only on the own page. The media id is cut from the raw
    	// path, so for a path such as "a-123456789xyz.jpg" the id sent is "123456789". This needs
    	// a dash followed by at least nine characters.
    	gridView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				if( 1 == from_where ){
				currentPhotoPosition = position;
				if(isHasMorePhoto){
					if(position != pageInfo.size()-1){				
					CustomDialog.showSelectDialog(context,
							"您确定删除此图片吗？",
							new CustomDialog.DialogClickListener() {
         
					        @Override
					        public void confirm() {
						    isDeleteImg = true;
						    new HttpConnectionUtils(context, myPageHandler).get("https://api.lovedate.example:9099/deleteMediaByUser?ids="+img_urls_no_prefix.get(currentPhotoPosition).split("-")[1].substring(0, 9));						 
					    }         
        
					    @Override
					   public void cancel() {
         
					    }
					});  
			      // Returning true consumes the long press so the item click does not fire as
			      // well. A long press on the more tile falls through to false.
			      return true; 
                                  }
			      }else{					
				CustomDialog.showSelectDialog(context,
						"您确定删除此图片吗？",
						new CustomDialog.DialogClickListener() {
     
				        @Override
				        public void confirm() {
					    isDeleteImg = true;
					    new HttpConnectionUtils(context, myPageHandler).get("https://api.lovedate.example:9099/deleteMediaByUser?ids="+img_urls_no_prefix.get(currentPhotoPosition).split("-")[1].substring(0, 9));					 
				    }
    
				    @Override
				   public void cancel() {
     
				    }
				});  
		       return true;
			}
				}
				return false;
			}
    	});
        my_page_date_list = (CornerListView) findViewById(R.id.my_homepage_date_list);
        // Deleting a dating first asks the server for its coin cost. The row position is stored
        // only on confirm, and the coins response then either deletes at once or asks the user to
        // pay.
        my_page_date_list.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
					long id) {
				CustomDialog.showSelectDialog(context,
						"确定删除此约会?",
						new CustomDialog.DialogClickListener() {
     
				        @Override
				        public void confirm() {
					    current_date_list_position = position;
					    isDeleteDate = true;
					    new HttpConnectionUtils(context, myPageHandler).get("https://api.lovedate.example:9099/get_consume_coins?action=02000");						 
					}

				    @Override
				   public void cancel() {
     
				    }
				});  
		       return true;
			}
    	});
        // Grid heights are 28% of the screen height for more than four photos (two rows) and 14%
        // for up to four (one row); 7% is used for the no-photo text. On a 1920-pixel screen these
        // come to 537, 268 and 134 pixels.
        grid_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.28F));
        grid_params.setMargins(20, 20, 20, 20);
        grid_params.gravity = Gravity.CENTER;
        grid_single_line_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.14F));
        grid_single_line_params.setMargins(20, 20, 20, 20);
        grid_single_line_params.gravity = Gravity.CENTER;
        no_photo_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.07F));
        no_photo_params.setMargins(20, 20, 20, 20);
        no_photo_params.gravity = Gravity.CENTER;
        my_homepage_poster = (CircularImageView) findViewById(R.id.my_homepage_poster);
        // Tapping the poster opens the cropping photo picker, but only on the own page.
        my_homepage_poster.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if( 1 == from_where ){
				doChoosePoster();
				}
			}          	
        });
        RelativeLayout.LayoutParams my_homepage_poster_params = new RelativeLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.092F), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.092F));
        my_homepage_poster.setLayoutParams(my_homepage_poster_params);
        if( 1 == from_where ){           
		// Placeholder poster by gender: the own gender string, or for another member the first
		// digit of the member id, where 1 gives the man image and any other digit the lady image.
		if(SimpleLoveApplication.getAppInstance().getGender().equals("男")){
	        	 my_homepage_poster.setImageResource(R.drawable.man_poster_default);
		} else if (SimpleLoveApplication.getAppInstance().getGender().equals("女")){
	        	 my_homepage_poster.setImageResource(R.drawable.lady_poster_default);
		} 
                } else if( 2 == from_where ){
        	if(String.valueOf(SimpleLoveApplication.getAppInstance().getOppositeMemberId()).substring(0, 1).equals("1"))
        	    my_homepage_poster.setImageResource(R.drawable.man_poster_default);
        	else 
        	     my_homepage_poster.setImageResource(R.drawable.lady_poster_default);
			}
        homepage_title_authentic_member = (ImageView) findViewById(R.id.my_homepage_title_authentic_member);
        homepage_title_authentic_vip = (ImageView) findViewById(R.id.my_homepage_title_authentic_vip);
        homepage_title_authentic_video = (ImageView) findViewById(R.id.my_homepage_title_authentic_video);
        homepage_title_authentic_job = (ImageView) findViewById(R.id.my_homepage_title_authentic_job);
        homepage_poster_review = (ImageView) findViewById(R.id.my_homepage_poster_review);
        my_homepage_video = (ImageView) findViewById(R.id.my_homepage_video);
        my_homepage_video_mask = (ImageView) findViewById(R.id.my_homepage_video_mask);
        // On the own page a tap plays the local video. On another member's page the tap depends on
        // video_can_be_watch and watch_fee_show: it plays, asks the server for the price, or says
        // the video is closed. Nothing happens before a video has been downloaded.
        my_homepage_video_mask.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!video_local_path.equals("")){
				if( 1 == from_where ){
		        Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        intent.setDataAndType(Uri.fromFile(new File(video_local_path)),"video/*");
		        startActivity(intent);
				}else if( 2 == from_where ){
					if(video_can_be_watch.equals("1")){
						if(watch_fee_show.equals("true")){
							 Intent intent = new Intent(Intent.ACTION_VIEW);
		  					 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  					 intent.setDataAndType(Uri.fromFile(new File(video_local_path)),"video/*");
		                     startActivity(intent);
							}else if(watch_fee_show.equals("false")){
								// The price request is tagged with doCheckWatchVideoCost so that
								// the coins response shows the price dialog.
								doCheckWatchVideoCost = true;
			            		new HttpConnectionUtils(context, myPageHandler).get("https://api.lovedate.example:9099/get_consume_coins?action=1000");	
								}
					}else if(video_can_be_watch.equals("0")){
						CustomDialog.showRadioDialog(context,
							 "对方不对外开放视频观看",
								new CustomDialog.DialogClickListener() {

							@Override
							public void confirm() {
								
							}

							@Override
							public void cancel() {
								
							}       
					     });	
					}
				  }
				}
			}          	
        });
       // Dashed line widths are fractions of the screen width, chosen so that each line fills the
       // space left beside a label or button. On a 1080-pixel-wide screen they are 799, 712, 626,
       // 810 and 907 pixels.
       dashed_line_params_1 = new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.74F), 1);
       dashed_line_params_1.setMargins(10, 0, 10, 0);
       dashed_line_params_1.gravity = Gravity.CENTER;
       dashed_line_params_2 = new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.66F), 1);
       dashed_line_params_2.setMargins(10, 0, 10, 0);
       dashed_line_params_2.gravity = Gravity.CENTER;
       dashed_line_params_3 = new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth()*0.58F), 1);
       dashed_line_params_3.setMargins(10, 0, 10, 0);
       dashed_line_params_3.gravity = Gravity.CENTER;
       dashed_line_params_4 = new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.75F), 1);
       dashed_line_params_4.setMargins(10, 0, 10, 0);
       dashed_line_params_4.gravity = Gravity.CENTER;
       dashed_line_params_5 = new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.84F), 1);
       dashed_line_params_5.setMargins(10, 0, 10, 0);
       dashed_line_params_5.gravity = Gravity.CENTER;
       mood_dashed_line = (DashedLine) findViewById(R.id.mood_dashed_line);
       mood_dashed_line.setLayoutParams(dashed_line_params_1);
       photo_dashed_line = (DashedLine) findViewById(R.id.photo_dashed_line);
       photo_dashed_line.setLayoutParams(dashed_line_params_1);
       date_dashed_line = (DashedLine) findViewById(R.id.date_dashed_line);
       date_dashed_line.setLayoutParams(dashed_line_params_1);
       improve_info_dashed_line = (DashedLine) findViewById(R.id.improve_info_dashed_line);
       improve_info_dashed_line.setLayoutParams(dashed_line_params_2);
       video_dashed_line = (DashedLine) findViewById(R.id.video_dashed_line);
       video_dashed_line.setLayoutParams(dashed_line_params_2);
        my_homepage_video_review = (ImageView) findViewById(R.id.my_homepage_video_review);
        my_homepage_video_photo_show = (ImageView) findViewById(R.id.my_homepage_video_photo_show);
        // Same size as the thumbnail that refreshVideo asks for, 40.7% of the width by 17.2% of
        // the height, so the photo and the video frame line up.
        my_homepage_video_photo_show.setLayoutParams(new FrameLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.407F), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight()*0.172F)));
        my_homepage_video_photo_show.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			        String img_urls_no_default_temp[] = new String[img_urls_photo_belong_to_video.size()];
			        img_urls_photo_belong_to_video.toArray(img_urls_no_default_temp);
			        Intent intent = new Intent(context, ImagePagerActivity.class);
					intent.putExtra("image_urls", img_urls_no_default_temp);
					intent.putExtra("image_index", 0);
					context.startActivity(intent);
	                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}          	
        });
        my_homepage_photo_review = (ImageView) findViewById(R.id.my_homepage_photo_review);
        my_homepage_video_authentic_lock = (ImageView) findViewById(R.id.my_homepage_video_authentic_lock);
        my_homepage_video_authentic_lock.setLayoutParams(new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.95F), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight()*0.3F)));
        // The lock image is decoded at no more than a third of the screen size in each dimension,
        // which keeps the bitmap small.
        my_homepage_video_authentic_lock.setImageBitmap(FileUtils.getBitmapConsideringSize(context.getResources(),R.drawable.video_lock,SimpleLoveApplication.getAppInstance().getScreenWidth()/3,SimpleLoveApplication.getAppInstance().getScreenHeight()/3));
        my_homepage_video_authentic_lock.setVisibility(View.INVISIBLE);
        my_homepage_login_status = (TextView) findViewById(R.id.my_homepage_login_status);
        my_homepage_dynamics = (TextView) findViewById(R.id.my_homepage_dynamics);      
        homepage_title = (TextView) findViewById(R.id.my_homepage_title);
        my_homepage_login_status = (TextView) findViewById(R.id.my_homepage_login_status);
        my_homepage_dynamics = (TextView) findViewById(R.id.my_homepage_dynamics);
        my_homepage_mood_status = (TextView) findViewById(R.id.my_homepage_mood_status);
        my_homepage_no_photo = (TextView) findViewById(R.id.my_homepage_no_photo);
        my_homepage_invite = (TextView) findViewById(R.id.my_homepage_invite);
        // Inviting is offered only on another member's page and opens a MemberDialog for that
        // member's id.
        my_homepage_invite.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			        if( 2 == from_where ){
		           dlg_invite = new MemberDialog(context,"", SimpleLoveApplication.getAppInstance().getOppositeMemberId(), 1);
		   		   if(!dlg_invite.isShowing())
		   			   dlg_invite.show();               
                 }
			}
	    });
        my_homepage_no_date = (TextView) findViewById(R.id.my_homepage_no_date);        
        go_check_more_date = (TextView) findViewById(R.id.go_check_more_date);
        // The button's action depends on its current text, which setMyDate sets. Both publish
        // labels open PublishDateActivity for a result, and the view-more label opens the own
        // dating list. On another member's page the button always opens their list.
        go_check_more_date.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			if( 1 == from_where ){	
			if(go_check_more_date.getText().toString().equals("发布")||go_check_more_date.getText().toString().equals("发布更多")){
				Intent intent = new Intent(context,PublishDateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isPublishDteFromHomepage", true);
				// Sex is 0 for the man gender string and 1 for the lady one. If neither string
				// matches, only the publish flag is sent.
				if(SimpleLoveApplication.getAppInstance().getGender().equals("男")){
					bundle.putInt("Sex",0);
					bundle.putInt("needCallBack",1);
				}else if(SimpleLoveApplication.getAppInstance().getGender().equals("女")){
					bundle.putInt("Sex",1);
					bundle.putInt("needCallBack",1);
				}
				intent.putExtras(bundle);	
				startActivityForResult(intent,GO_TO_CHECK_MORE_DATE);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				MobclickAgent.onEvent(context, "PagePublish");
			} else if(go_check_more_date.getText().toString().equals("查看更多")){
				  Intent intent = new Intent(context,PublishMyDateActivity.class);
				  Bundle bundle = new Bundle();
				  bundle.putInt("from_who", 1);
				  intent.putExtras(bundle);
				  context.startActivity(intent);
				  overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			  }else if( 2 == from_where ){
					  Intent intent = new Intent(context,PublishMyDateActivity.class);
					  Bundle bundle = new Bundle();
					  bundle.putInt("from_who", 2);
					  intent.putExtras(bundle);
					  context.startActivity(intent);
					  overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			    }
			}
	    });
        my_homepage_standard_info = (TextView) findViewById(R.id.my_homepage_standard_info);
    	go_improve_info = (TextView) findViewById(R.id.go_improve_info);
	    // The edited profile comes back in onActivityResult and is saved through refreshUserInfo.
	    go_improve_info.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ModifyMyUserInfoActivity.class);
				startActivityForResult(intent,GO_IMPROVE_INFO);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}          	
	    });
	    go_improve_mood = (TextView) findViewById(R.id.go_improve_mood);
	    go_improve_mood.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ModifyMoodActivity.class);
				startActivityForResult(intent,GO_IMPROVE_MOOD);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}          	
	    });
	    go_modify_photo = (TextView) findViewById(R.id.go_modify_photo);
	    // Adding photos is limited to fewer than 18 on the own page. The count is the value
	    // setMyPagePhoto last stored in the application singleton.
	    go_modify_photo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if( 1 == from_where ){
				
                if(SimpleLoveApplication.getAppInstance().getMyPhotoListNum()<18){
				
				Intent intent = new Intent(context,PhotoSelectActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("NeedCrop", false);
                bundle.putBoolean("needUploadInRegisterStep", false);
				intent.putExtras(bundle);
				startActivityForResult(intent,GO_TO_SELECT_PHOTO);				
			}else{
				CustomDialog.showRadioDialog(context,
						 "您的照片数量超过18张上限",
							new CustomDialog.DialogClickListener() {
		
						@Override
						public void confirm() {
							
						}
		
						@Override
						public void cancel() {
							
						}       
				     });	
               }
			}
		   }
       });
	   go_add_video = (TextView) findViewById(R.id.go_add_video);
	   // With a video already present, the user must agree that the current one is deleted; only
	   // after that delete succeeds does the recorder open. Without a video the recorder opens at
	   // once.
	   go_add_video.setOnClickListener(new OnClickListener(){
		   @Override
		   public void onClick(View v) {
			   if(isAlreadyHasVideo){
			   CustomDialog.showSelectDialog(context,
		                "修改视频认证会删除当前视频认证，您确定修改吗？",
		                new CustomDialog.DialogClickListener() {
  
		               @Override
		               public void confirm() {
		                   doDeleteMyVideoAuthenticInfo();		               
		               }
  
		               @Override
		                public void cancel() {
  
		                }
		       });
			   }else{					
	            Intent intent = new Intent(context,AuthenticVideoActivity.class);
	     		Bundle bundle = new Bundle();
	     		bundle.putBoolean("needCallBack", false);
	     		intent.putExtras(bundle);
	     		startActivityForResult(intent,GO_TO_SELECT_VIDEO);
	     		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	     		MobclickAgent.onEvent(context, "PageAuthenticVideo");
			}
		   
		   
	    }
	 });
	   // Edit controls show only on the own page. On another member's page they are hidden, the
	   // invite button shows instead, and the dashed lines are widened into the freed space.
	   if( 1 == from_where ){
		   go_improve_mood.setVisibility(View.VISIBLE);
		   go_modify_photo.setVisibility(View.VISIBLE);
		   go_improve_info.setVisibility(View.VISIBLE);
		   go_add_video.setVisibility(View.VISIBLE);		   
		   my_homepage_invite.setVisibility(View.GONE);
	   }else if( 2 == from_where ){
		   go_improve_mood.setVisibility(View.GONE);
		   mood_dashed_line.setLayoutParams(dashed_line_params_5);
		   go_modify_photo.setVisibility(View.GONE);
		   photo_dashed_line.setLayoutParams(dashed_line_params_5);
		   go_improve_info.setVisibility(View.GONE);
		   improve_info_dashed_line.setLayoutParams(dashed_line_params_4);
		   go_add_video.setVisibility(View.GONE); 
		   video_dashed_line.setLayoutParams(dashed_line_params_4);
		   my_homepage_invite.setVisibility(View.VISIBLE);
	   }
	   btn_homepage_return = (Button) findViewById(R.id.my_homepage_return);
	   btn_homepage_return.setOnClickListener(this);
    }
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_homepage_return:
			// The own page calls the bridge first and finishes 800 ms later through
			// EXIT_AFTER_INVOKE. Another member's page finishes at once.
			if( 1 == from_where ){
                mBridge.invokeMethod();
				myPageHandler.sendEmptyMessageDelayed(EXIT_AFTER_INVOKE, 800);
			} else if( 2 == from_where ){
				exit();
			}	
			break;
		default:
			break;
		}

	}
	
	/**
	 * Back behaves the same as the return button and never calls the default back handling.
	 */
	@Override
	public void onBackPressed(){
		if( 1 == from_where ){
		         mBridge.invokeMethod();
		         myPageHandler.sendEmptyMessageDelayed(EXIT_AFTER_INVOKE, 800);
		} else if( 2 == from_where ){
		    	 exit();
		}
	}
	
	/**
	 * Finishes with the slide-right transition, the reverse of the slide-left used to open screens
	 * from here.
	 */
	private void exit() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	/**
	 * Removes a leading U+FEFF byte order mark. The JSON parsers and the fixed-offset match in the
	 * handler would otherwise see it as the first character.
	 */
	private String JsonTokener(String str){
		  if(null!= str && str.startsWith("\uFEFF")){
		    return str.substring(1); 
		  }
		  return str;
	}

    /**
     * Cropping is on for the poster and off for grid photos. The chosen path returns with
     * GO_TO_CHOOSE_POSTER.
     */
    private void doChoosePoster(){
    	Intent intent = new Intent(context,PhotoSelectActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("NeedCrop", true);
		bundle.putBoolean("needUploadInRegisterStep", false);
		intent.putExtras(bundle);
		startActivityForResult(intent,GO_TO_CHOOSE_POSTER);			
     }
    
    /**
     * On the own page only memberId is sent. For another member both the viewer's id and the
     * member's id go. The response is read by the isGetMediaInfo branch.
     */
    private void doGetMediaInfo(){
    	isGetMediaInfo = true;
    	if( 1 == from_where ){
		new HttpConnectionUtils(context, myPageHandler).get("https://api.lovedate.example:9099/mediainfo?memberId="+SimpleLoveApplication.getAppInstance().getUid());
		} else if( 2 == from_where ){
		new HttpConnectionUtils(context, myPageHandler).get("https://api.lovedate.example:9099/mediainfo?myUid="+SimpleLoveApplication.getAppInstance().getUid()+"&memberId="+SimpleLoveApplication.getAppInstance().getOppositeMemberId());			
        }
    }
    
	/**
	 * Built in the same two forms as the media request. The response has no array or msg wrapper
	 * and reaches doRefreshMyPageInfo through the final else branch of the handler.
	 */
	private void doGetHomepageInfo(){
		isGetHomepageInfo = true;
    	if( 1 == from_where ){
    	new HttpConnectionUtils(context, myPageHandler).get("https://api.lovedate.example:9099/homepage?memberId="+SimpleLoveApplication.getAppInstance().getUid());
    	} else if( 2 == from_where ){
        new HttpConnectionUtils(context, myPageHandler).get("https://api.lovedate.example:9099/homepage?myUid="+SimpleLoveApplication.getAppInstance().getUid()+"&memberId="+SimpleLoveApplication.getAppInstance().getOppositeMemberId());    		
    	}   	
    }
    
    private void doGetCertification(){
    	isGetCertification = true;
    	if( 1 == from_where ){
    	new HttpConnectionUtils(context, myPageHandler).get("https://api.lovedate.example:9099/certificate?memberId="+SimpleLoveApplication.getAppInstance().getUid());
    	} else if( 2 == from_where ){
        new HttpConnectionUtils(context, myPageHandler).get("https://api.lovedate.example:9099/certificate?myUid="+SimpleLoveApplication.getAppInstance().getUid()+"&memberId="+SimpleLoveApplication.getAppInstance().getOppositeMemberId());    		
    	}
    }    
    
    /**
     * When a delete triggered this reload, the delete flag is cleared and the three photo lists
     * are emptied here, because the photo response only empties them for upload or back-from-list
     * reloads.
     */
    private void doGetPhotoList(){
    	   if(isDeleteImg){
    		isDeleteImg = false;
    		img_urls_no_default.removeAll(img_urls_no_default);
            img_urls_no_prefix.removeAll(img_urls_no_prefix);
            pageInfo.removeAll(pageInfo);    		
    	  }
    	doGetPhotoList = true;
    	if( 1 == from_where ){
    		// Without a uid no request is sent, yet doGetPhotoList stays true, so the next array
    		// response would be read as a photo list.
    		if(SimpleLoveApplication.getAppInstance().getUid()!=null)
    		new HttpConnectionUtils(context, myPageHandler).get("https://api.lovedate.example:9099/downloadMedia?type=2"+ "&memberId=" + SimpleLoveApplication.getAppInstance().getUid());		
    	} else if( 2 == from_where ){
    		if(SimpleLoveApplication.getAppInstance().getUid()!=null)
    		new HttpConnectionUtils(context, myPageHandler).get("https://api.lovedate.example:9099/downloadMedia?type=2"+"&myUid="+SimpleLoveApplication.getAppInstance().getUid()+"&memberId="+SimpleLoveApplication.getAppInstance().getOppositeMemberId());    		
    	}
    }
       
	private void setUserPosterAndUpload() {
		isUploadPoster = true;
		if(local_poster_path.startsWith("http:")){
		imageLoader.displayImage(local_poster_path, my_homepage_poster,options);
		}else{
		imageLoader.displayImage("file://"+local_poster_path, my_homepage_poster,options);	
		}
		if (!local_poster_path.equals("")) {
			new HttpFileConnectionUtils(context, myPageHandler).post(
					"https://api.lovedate.example:9099/uploadMedia", "1", local_poster_path, "", "",
					"1");
		}	
	}
	
	/**
	 * On the own page the list is emptied before the request, so setMyDate fills it from empty.
	 * For another member, the other list is emptied and filled instead.
	 */
	private void doGetDate() {
	    doGetDate = true;
    	if( 1 == from_where ){
	    myDateInfo.removeAll(myDateInfo);
		new HttpConnectionUtils(context, myPageHandler).get("https://api.lovedate.example:9099/datings");
    	} else if( 2 == from_where ){
    	oppositeMemberDateInfo.removeAll(oppositeMemberDateInfo);
    	new HttpConnectionUtils(context, myPageHandler).get("https://api.lovedate.example:9099/opposite_datings?oppositeUid="+SimpleLoveApplication.getAppInstance().getOppositeMemberId());
        }
	}
    /**
     * Deletes the video and its photo together. Each id is the nine characters after the first
     * dash of its path, joined by a comma, for example "123456789,987654321".
     */
    private void doDeleteMyVideoAuthenticInfo(){
    	isReAuthenticVideo = true;
    	new HttpConnectionUtils(context, myPageHandler).get("https://api.lovedate.example:9099/deleteMediaByUser?ids="+video_net_path.split("-")[1].substring(0, 9)+","+picturePath.split("-")[1].substring(0, 9));	                   
    }
    private void refreshImgGrid() {
		// img_path is cleared once the upload has started, so a second call does not send the same
		// photo again.
		if (!TextUtils.isEmpty(img_path)) {
			doUploadPicture();
			img_path = "";
		}
	}

	/**
	 * Upload kind "2" is used for grid photos and "1" for the poster. The success branch for
	 * isUploadImg reloads the grid.
	 */
	private void doUploadPicture() {
		if (!img_path.equals("")) {
			isUploadImg = true;
			new HttpFileConnectionUtils(context, myPageHandler).post(
					"https://api.lovedate.example:9099/uploadMedia", "2", img_path, "", "", "1");
		}
	}
	
	/**
	 * The three label states follow the count: 0 shows the no-dating text and a publish button, 1
	 * shows publish-more, and more than one shows view-more. On another member's page the button
	 * is hidden for 0 or 1 entries.
	 */
	private void setMyDate(JSONArray jsonArray) throws JSONException{
	    final int jsonLength = jsonArray.length();
		if(0 == jsonLength){
			 my_homepage_no_date.setVisibility(View.VISIBLE);
			 my_page_date_list.setVisibility(View.GONE);
			  if( 1 == from_where ){
			 go_check_more_date.setText("发布");
			 date_dashed_line.setLayoutParams(dashed_line_params_1);
			  } else if( 2 == from_where ){
		     go_check_more_date.setVisibility(View.GONE); 
		     date_dashed_line.setLayoutParams(dashed_line_params_5);
			  }
		}else {
			 my_homepage_no_date.setVisibility(View.GONE);
			 my_page_date_list.setVisibility(View.VISIBLE);
			 if(1 == jsonLength){
				 if( 1 == from_where ){
			 	 go_check_more_date.setText("发布更多");  
			 	 date_dashed_line.setLayoutParams(dashed_line_params_2);  
				 } else if( 2 == from_where ){
			     go_check_more_date.setVisibility(View.GONE);
			    }
			 }else{
				 go_check_more_date.setText("查看更多"); 
			 	 date_dashed_line.setLayoutParams(dashed_line_params_2);   
			 }
			if( 1 == from_where ){
		    // After publishing a dating, the list is emptied again before the new first entry is
		    // added, so a row left from before the return is not kept.
		    if(isBackFromDateList){
		    	isBackFromDateList = false;
		    	myDateInfo.removeAll(myDateInfo);
		    	}		    
			// Only the first dating of the array becomes a row; the rest are reached through the
			// view-more screen.
			MyPageDateInfo info = new MyPageDateInfo();
			info.setCreatedAt(jsonArray.getJSONObject(0).getString("createdAt"));
			info.setCreateBy(jsonArray.getJSONObject(0).getLong("createdBy"));
			info.setDating(jsonArray.getJSONObject(0).getString("dating"));
			info.setDatingId(jsonArray.getJSONObject(0).getLong("datingId"));
			info.setDatingType(jsonArray.getJSONObject(0).getInt("datingType"));
			info.setLocation(jsonArray.getJSONObject(0).getString("location"));
			myDateInfo.add(info);
			myPageDateAdapter.setDate(myDateInfo);
			myPageDateAdapter.notifyDataSetChanged();
			}else if( 2 == from_where ){
			OppositePageDateInfo info = new OppositePageDateInfo();
			info.setApplyStatus(jsonArray.getJSONObject(0).getInt("applyStatus"));
			info.setApplyingId(jsonArray.getJSONObject(0).getLong("applyingId"));
			info.setCreatedAt(jsonArray.getJSONObject(0).getString("createdAt"));
			info.setCreateBy(jsonArray.getJSONObject(0).getLong("createdBy"));
			info.setDating(jsonArray.getJSONObject(0).getString("dating"));
			info.setDatingId(jsonArray.getJSONObject(0).getLong("datingId"));
			info.setDatingType(jsonArray.getJSONObject(0).getInt("datingType"));
			info.setLocation(jsonArray.getJSONObject(0).getString("location"));
			oppositeMemberDateInfo.add(info);
			oppositeMemberDateAdapter.setDate(oppositeMemberDateInfo);
			oppositeMemberDateAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Rebuilds the grid from a media array. A one-element array whose object has a media key means
	 * there are no photos. Up to seven photos are shown, followed by a more tile when there are
	 * more, and another member's page shows only photos whose approval is neither "-1" nor "0".
	 */
	private void setMyPagePhoto(JSONArray jsonArray) throws JSONException {
		pageInfo.remove(defaultInfo);
		pageInfo.remove(defaultInfoForVip);
		// A single object may be the no-photo marker or a single real photo, so one element gets
		// its own branch before the general loops.
		if(1==jsonArray.length()){
		    if(jsonArray.getJSONObject(0).has("media")){
		    	my_homepage_no_photo.setLayoutParams(no_photo_params);
			    my_homepage_no_photo.setVisibility(View.VISIBLE);
			    gridView.setVisibility(View.GONE);
		       } else if( 1 == from_where ){
		    	   my_homepage_no_photo.setVisibility(View.GONE);
		    	   gridView.setVisibility(View.VISIBLE);	
		    	   gridView.setLayoutParams(grid_single_line_params); 
		    	   MyPagePhotoInfo info = new MyPagePhotoInfo();
  			       info.setApproved(jsonArray.getJSONObject(0).optString("approved"));
				   info.setPath("http://img.lovedate.example:9091/" + jsonArray.getJSONObject(0).optString("path"));					
				   info.setStat(jsonArray.getJSONObject(0).optString("stat"));
				   info.setPhotoIfCanOnlyBeCheckedByVip(false);
				   pageInfo.add(info);
				   img_urls_no_prefix.add(jsonArray.getJSONObject(0).optString("path"));
            	   img_urls_no_default.add("http://img.lovedate.example:9091/"+ jsonArray.getJSONObject(0).optString("path"));
            	   myAdapter.setDate(pageInfo);                    	  
  			       myAdapter.notifyDataSetChanged(); 
  			       // The own photo count goes to the singleton, where the add-photo button
  			       // compares it with the 18-photo limit.
  			       SimpleLoveApplication.getAppInstance().setMyPhotoListNum(img_urls_no_default.size());  			       
			} else if( 2 == from_where ){		    							    	   
		    	// For another member, photos still under review ("-1") or rejected ("0") are
		    	// hidden, so a single such photo shows the no-photo text.
		    	if(!jsonArray.getJSONObject(0).optString("approved").equals("-1")&&!jsonArray.getJSONObject(0).optString("approved").equals("0")){
		    	   my_homepage_no_photo.setVisibility(View.GONE);	
		    	   gridView.setVisibility(View.VISIBLE);	
		    	   gridView.setLayoutParams(grid_single_line_params); 
		    	   MyPagePhotoInfo info = new MyPagePhotoInfo();
				   info.setApproved(jsonArray.getJSONObject(0).optString("approved"));
				   info.setPath("http://img.lovedate.example:9091/" + jsonArray.getJSONObject(0).optString("path"));
				   info.setStat(jsonArray.getJSONObject(0).optString("stat"));
				   if(isPhotoCanBeChecked){
				      info.setPhotoIfCanOnlyBeCheckedByVip(false);
				   }else{
				      info.setPhotoIfCanOnlyBeCheckedByVip(true);
				   }
				   pageInfo.add(info);	
				   img_urls_no_prefix.add(jsonArray.getJSONObject(0).optString("path"));
            	   img_urls_no_default.add("http://img.lovedate.example:9091/"+ jsonArray.getJSONObject(0).optString("path"));
            	   myAdapter.setDate(pageInfo);                    	  
  			       myAdapter.notifyDataSetChanged(); 
		    	}else{
			   my_homepage_no_photo.setLayoutParams(no_photo_params);
			   my_homepage_no_photo.setVisibility(View.VISIBLE);
			   gridView.setVisibility(View.GONE);
		    	}
		     }   			
		}else{
		if( 1 == from_where ){
        	   int jsonLength = jsonArray.length();
        	   SimpleLoveApplication.getAppInstance().setMyPhotoListNum(jsonLength);
        	   my_homepage_no_photo.setVisibility(View.GONE);
        	   gridView.setVisibility(View.VISIBLE);		
        	   // More than four photos take the two-row height, because up to eight items are
        	   // shown (seven photos plus the more tile).
        	   if(jsonLength > 4){
        		   gridView.setLayoutParams(grid_params);
        	   } else{
        		   gridView.setLayoutParams(grid_single_line_params);
        	   }
        	   // With 10 photos, the first seven go into the grid and the pager lists,
        	   // isHasMorePhoto becomes true, and the plain more tile becomes the eighth item.
        	   // With 7 or fewer, all are added and no tile follows.
        	   if(jsonLength>7){
        		   isHasMorePhoto = true;
        	   for (int i = 0; i < 7; i++) {
        		   MyPagePhotoInfo info = new MyPagePhotoInfo();
        		   info.setApproved(jsonArray.optJSONObject(i).optString("approved"));
        		   info.setPath("http://img.lovedate.example:9091/" + jsonArray.optJSONObject(i).optString("path"));
				   info.setStat(jsonArray.optJSONObject(i).optString("stat"));
				   info.setPhotoIfCanOnlyBeCheckedByVip(false);
				   img_urls_no_prefix.add(jsonArray.getJSONObject(i).optString("path"));
            	   img_urls_no_default.add("http://img.lovedate.example:9091/"+ jsonArray.optJSONObject(i).optString("path"));
				   pageInfo.add(info);
        	   }
        	    pageInfo.add(defaultInfo);
        	    } else {
        	    isHasMorePhoto = false;	
				for (int i = 0; i < jsonLength; i++) {
					MyPagePhotoInfo info = new MyPagePhotoInfo();
        		    info.setApproved(jsonArray.optJSONObject(i).optString("approved"));
        		    info.setPath("http://img.lovedate.example:9091/" + jsonArray.optJSONObject(i).optString("path"));
				    info.setStat(jsonArray.optJSONObject(i).optString("stat"));
				    info.setPhotoIfCanOnlyBeCheckedByVip(false);
				    img_urls_no_prefix.add(jsonArray.getJSONObject(i).optString("path"));
            	    img_urls_no_default.add("http://img.lovedate.example:9091/"+ jsonArray.optJSONObject(i).optString("path"));
				    pageInfo.add(info);
						}
                       }
        	   myAdapter.setDate(pageInfo);                    	  
  			   myAdapter.notifyDataSetChanged();               	  
			}else if( 2 == from_where ){
        	   // Approved photos are first gathered in tempPageInfo, so that the size checks below
        	   // count only what will be shown.
        	   int jsonLength = jsonArray.length();
				for (int i = 0; i < jsonLength; i++) {
					if(!jsonArray.getJSONObject(i).optString("approved").equals("-1")&&!jsonArray.getJSONObject(i).optString("approved").equals("0")){
					MyPagePhotoInfo info = new MyPagePhotoInfo();
        		    info.setApproved(jsonArray.optJSONObject(i).optString("approved"));
        		    info.setPath("http://img.lovedate.example:9091/" + jsonArray.optJSONObject(i).optString("path"));
				    info.setStat(jsonArray.optJSONObject(i).optString("stat"));
				    if(isPhotoCanBeChecked){
				    info.setPhotoIfCanOnlyBeCheckedByVip(false);
				    }else{
				    info.setPhotoIfCanOnlyBeCheckedByVip(true);
				    }
				    tempPageInfo.add(info);
					}
				}				
				int pageInfoSize = tempPageInfo.size();
				if(pageInfoSize==0){
					 my_homepage_no_photo.setVisibility(View.VISIBLE);
					 gridView.setVisibility(View.GONE);				
					}else{
				    my_homepage_no_photo.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
					if(pageInfoSize > 4){				 
			        	   gridView.setLayoutParams(grid_params);
			           } else{
			        	   gridView.setLayoutParams(grid_single_line_params);
			           }
        	        if(pageInfoSize>7){
        		    isHasMorePhoto = true;
				    for (int i = 0; i < 7; i++) {
				    // Paths from tempPageInfo already carry the image server prefix, so both URL
				    // lists get the full URL on another member's page.
				    img_urls_no_prefix.add(tempPageInfo.get(i).getPath());
					img_urls_no_default.add(tempPageInfo.get(i).getPath());
				    pageInfo.add(tempPageInfo.get(i));
				   }
				   // When photos are VIP-only, the more tile uses the VIP variant, matching the
				   // flag set on each photo above.
				   if(isPhotoCanBeChecked){
            	   pageInfo.add(defaultInfo);
				   } else{
				   pageInfo.add(defaultInfoForVip);
				   }  
        	        } else {
        	        	isHasMorePhoto = false;	
        	            for(int i = 0;i<pageInfoSize;i++){
        	          	img_urls_no_prefix.add(tempPageInfo.get(i).getPath());
    					img_urls_no_default.add(tempPageInfo.get(i).getPath());
        		        pageInfo.add(tempPageInfo.get(i));					
        	            }		
        	           }
        	          tempPageInfo.removeAll(tempPageInfo);
        	          myAdapter.setDate(pageInfo);
				      myAdapter.notifyDataSetChanged();	
        	          }
                   }       
        }
		// Relies on loadingDlg having been created by the DID_START branch of the photo request
		// that produced this response.
		if (loadingDlg.isShowing()) {
			loadingDlg.dismiss();
		}
	}
	
	/**
	 * Hides the review badge and restores the placeholder poster, chosen by gender on the own page
	 * and by the member id's first digit otherwise.
	 */
	private void setPageDefaultInfo(){
		homepage_poster_review.setVisibility(View.GONE);
		if( 1 == from_where ){
		if(SimpleLoveApplication.getAppInstance().getGender().equals("男"))
	           my_homepage_poster.setImageResource(R.drawable.man_poster_default);
		else
		   my_homepage_poster.setImageResource(R.drawable.lady_poster_default);
		} else if( 2 == from_where ){
           if(String.valueOf(SimpleLoveApplication.getAppInstance().getOppositeMemberId()).substring(0, 1).equals("1"))
        	   my_homepage_poster.setImageResource(R.drawable.man_poster_default);
      	   else 
     	      my_homepage_poster.setImageResource(R.drawable.lady_poster_default);
		}
	}
	
	/**
	 * The poster is the media entry of type 1. On the own page it is always shown, with a pending
	 * badge for approved -1 or a failed badge for 0. On another member's page only an approved
	 * poster (1) is loaded; pending keeps the placeholder.
	 */
	private void setMyHomePageInfo(JSONArray jsonArray) throws JSONException{		
		    setPageDefaultInfo();
			int jsonLength = jsonArray.length();
			for(int i = 0;i<jsonLength;i++){
				if(1 == jsonArray.optJSONObject(i).optInt("type")){
					poster_path = jsonArray.optJSONObject(i).optString("path"); 
					// An empty path keeps the placeholder that setPageDefaultInfo put up at the
					// start of this method.
					if(!"".equals(poster_path)){
					if( 1 == from_where ){		
	                 if(-1 == jsonArray.optJSONObject(i).optInt("approved")){
	                	 homepage_poster_review.setBackgroundResource(R.drawable.image_review_icon);
                         homepage_poster_review.setVisibility(View.VISIBLE);
	                 }else if(jsonArray.optJSONObject(i).optInt("approved")==0) {
	                	 homepage_poster_review.setBackgroundResource(R.drawable.image_review_fail_icon);
                         homepage_poster_review.setVisibility(View.VISIBLE);
	                 }else{
	                     homepage_poster_review.setVisibility(View.GONE);
	                 }	
                     imageLoader.displayImage("http://img.lovedate.example:9091/"+poster_path, my_homepage_poster,options);
                     } else if( 2 == from_where ){
                    if(-1 == jsonArray.optJSONObject(i).optInt("approved")){
                   	 homepage_poster_review.setVisibility(View.GONE);
                   	 setPageDefaultInfo();
                    }else if(1 == jsonArray.optJSONObject(i).optInt("approved")) {
                   	 homepage_poster_review.setVisibility(View.GONE);
                   	 imageLoader.displayImage("http://img.lovedate.example:9091/"+poster_path, my_homepage_poster,options);
                    }
                     }
					}
				}
			}			
	}
	
	/**
	 * Reads the first three characters as flags for member, video and job certification. For
	 * example "101" shows the member and job badges and hides the video one. Strings shorter than
	 * three characters are not handled.
	 */
	private void doRefreshCertificationInfo (String tmp){
		String member_certificate_info = tmp.substring(0, 1);
		String video_certificate_info = tmp.substring(1, 2);
		String job_certificate_info = tmp.substring(2, 3);
		if(member_certificate_info.equals("1")){
			homepage_title_authentic_member.setVisibility(View.VISIBLE);
			homepage_title_authentic_member.setImageResource(R.drawable.icon_authentic_member_small);
		}else {
			homepage_title_authentic_member.setVisibility(View.GONE);
		}
		if(video_certificate_info.equals("1")){
			homepage_title_authentic_video.setVisibility(View.VISIBLE);
			homepage_title_authentic_video.setImageResource(R.drawable.icon_authentic_video_small);
		}else {
			homepage_title_authentic_video.setVisibility(View.GONE);
		}
		if(job_certificate_info.equals("1")){
			homepage_title_authentic_job.setVisibility(View.VISIBLE);
			// job_type comes from the homepage response handled earlier in the chain. Values other
			// than "1", "2" or "3" leave the job badge visible with whatever image it already had.
			if(job_type.equals("1"))
				homepage_title_authentic_job.setImageResource(R.drawable.job_authentic_student_small);
			else if(job_type.equals("2"))
				homepage_title_authentic_job.setImageResource(R.drawable.job_authentic_model_small);
			else if(job_type.equals("3"))
				homepage_title_authentic_job.setImageResource(R.drawable.job_authentic_white_collar_small);
		}else {
			homepage_title_authentic_job.setVisibility(View.GONE);
		}
		// The VIP badge depends on isVip from the homepage info, not on the certificate string.
		if(isVip){
			homepage_title_authentic_vip.setVisibility(View.VISIBLE);
			homepage_title_authentic_vip.setImageResource(R.drawable.icon_authentic_vip_small);
		}else{
			homepage_title_authentic_vip.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Type 3 entries are the video and type 4 entries its photo. Finding a video starts its
	 * download right away. A null array, meaning no media at all, clears all three paths and
	 * redraws the video block in its empty state.
	 */
	private void doRefreshMyAuthenticInfo(JSONArray jsonArray) throws JSONException{
		    if(null == jsonArray){
		    	video_local_path = "";
		    	video_net_path = "";
		    	picturePath = "";
		        refreshVideo();
		    }else{			    	
	           int jsonLength = jsonArray.length();
	           for(int i = 0;i<jsonLength;i++){
			        // If several entries share a type, the last one in the array wins. A download
			        // is started for each video entry found.
			        if(3 == jsonArray.optJSONObject(i).optInt("type")){
			        	video_net_path = jsonArray.optJSONObject(i).optString("path");	
						doDownloadVideo(video_net_path);
						my_authentic_video_state = jsonArray.optJSONObject(i).optInt("approved");
			        }else if(4 == jsonArray.optJSONObject(i).optInt("type")){
			        	picturePath = jsonArray.optJSONObject(i).optString("path");	
	                    my_authentic_video_photo_state = jsonArray.optJSONObject(i).optInt("approved");
			       }
	            }
	           if(video_net_path.equals(""))// 有视频时由下载线程在下载完成后刷新
	           myPageHandler.sendEmptyMessage(REFRESH_VIDEO_GRID);
		   }		
    }

    /**
     * Shows either the add-video layout or the video block with its photo, thumbnail and review
     * badges. The block needs all three paths, so it appears only after the download has finished
     * and REFRESH_VIDEO_GRID has set the local path.
     */
    private void refreshVideo(){
    	if(picturePath.equals("")||video_net_path.equals("")||video_local_path.equals("")){
    		if( 1 == from_where ){
    		isAlreadyHasVideo = false;
    		go_add_video.setText("添加");
    		}
    		my_homepage_video_auenthtic_first_layout.setVisibility(View.INVISIBLE);
            my_homepage_video_auenthtic_second_layout.setVisibility(View.VISIBLE);
            my_homepage_photo_review.setVisibility(View.INVISIBLE);
            my_homepage_video_review.setVisibility(View.INVISIBLE);
            my_homepage_video_mask.setVisibility(View.INVISIBLE);
    	}else{
    		if( 1 == from_where ){
            isAlreadyHasVideo = true;
            go_add_video.setText("重新认证");
            video_dashed_line.setLayoutParams(dashed_line_params_3);
    		}
            // Emptied before the video photo URL is added, so repeated refreshes do not collect
            // duplicates for the pager.
            img_urls_photo_belong_to_video.removeAll(img_urls_photo_belong_to_video);
    		my_homepage_video_auenthtic_second_layout.setVisibility(View.INVISIBLE);
            my_homepage_video_auenthtic_first_layout.setVisibility(View.VISIBLE);
            // A closed video on another member's page shows the third layout and turns off taps on
            // both the mask and the photo.
            if( 2 == from_where ){
               if(video_can_be_watch.equals("0")){
            	   my_homepage_video_auenthtic_third_layout.setVisibility(View.VISIBLE);
            	   my_homepage_video_mask.setClickable(false);
                   my_homepage_video_photo_show.setClickable(false);
               }else{
            	   my_homepage_video_auenthtic_third_layout.setVisibility(View.INVISIBLE); 
                   my_homepage_video_mask.setClickable(true);
                   my_homepage_video_photo_show.setClickable(true);
               }
            } 
            my_homepage_photo_review.setVisibility(View.VISIBLE);
            my_homepage_video_review.setVisibility(View.VISIBLE);
            my_homepage_video_mask.setVisibility(View.VISIBLE);
            // Badges for the own page: -1 shows pending and 0 shows failed. Any other state leaves
            // the badge background as it was.
            if( 1 == from_where ){                    
                if(-1 == my_authentic_video_photo_state){
                    my_homepage_photo_review.setBackgroundResource(R.drawable.image_review_icon);
            }else if(my_authentic_video_photo_state==0) {
                    my_homepage_photo_review.setBackgroundResource(R.drawable.image_review_fail_icon);
            }
                if(-1 == my_authentic_video_state){
                    my_homepage_video_review.setBackgroundResource(R.drawable.image_review_icon);
            }else if(my_authentic_video_state == 0) {
                    my_homepage_video_review.setBackgroundResource(R.drawable.image_review_fail_icon);
            }
                img_urls_photo_belong_to_video.add("http://img.lovedate.example:9091/"+picturePath);
            imageLoader.displayImage("http://img.lovedate.example:9091/"+picturePath, my_homepage_video_photo_show,options);              
            // The thumbnail is a MICRO_KIND frame from the local file, scaled to the photo's 40.7%
            // by 17.2% screen box.
            my_homepage_video.setImageBitmap(FileUtils.getVideoThumbnail(video_local_path, (int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.407F), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight()*0.172F), Images.Thumbnails.MICRO_KIND));					     					     					
                } else if ( 2 == from_where ){
            // For another member, a rejected or pending video photo hides the whole block, even
            // though a video may have been downloaded.
            if(my_authentic_video_photo_state == 0||my_authentic_video_photo_state==-1){
            	my_homepage_video_auenthtic_first_layout.setVisibility(View.INVISIBLE);
                my_homepage_video_auenthtic_second_layout.setVisibility(View.VISIBLE);
                my_homepage_video_mask.setVisibility(View.INVISIBLE);
                my_homepage_video_authentic_lock.setVisibility(View.GONE);
            }else if(my_authentic_video_photo_state==1) {
		    	  if(video_can_be_watch.equals("1")){
	    	          my_homepage_video_authentic_lock.setVisibility(View.GONE);
	    	     }else{
	    	    	 my_homepage_video_authentic_lock.setVisibility(View.VISIBLE);
	    	     }
            img_urls_photo_belong_to_video.add("http://img.lovedate.example:9091/"+picturePath);
            imageLoader.displayImage("http://img.lovedate.example:9091/"+picturePath, my_homepage_video_photo_show,options);              
            my_homepage_video.setImageBitmap(FileUtils.getVideoThumbnail(video_local_path, (int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.407F), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight()*0.172F), Images.Thumbnails.MICRO_KIND));					     					     
               }
              }
    	}
    }
    
    /**
     * Applies the homepage profile to the header and the info line. On the own page each value is
     * also copied to the singleton. A body containing a profile key is skipped entirely, and any
     * JSONException stops the update at the field where it occurs.
     */
    private void doRefreshMyPageInfo(JSONObject jObject){
		try {			
			if (!jObject.has("profile")) {				
				mood = jObject.getString("mood");
				if(mood.equals("")){
					go_improve_mood.setText("添加");	
					my_homepage_mood_status.setText("暂无心情动态");
				}else{
	    		    go_improve_mood.setText("修改");
                    my_homepage_mood_status.setText(mood);					
				}
				// Stores the displayed text, so an empty mood is saved as the placeholder
				// sentence, not as an empty string.
				if( 1 == from_where ) SimpleLoveApplication.getAppInstance().setMood(my_homepage_mood_status.getText().toString());
				if(jObject.has("vip")){
					if(0 == jObject.getInt("vip")){
				        isVip = false;
				    }else if(1 == jObject.getInt("vip")){
					    isVip = true;
				    }
				}
				// photo_not_allowed 1 makes the other member's photos VIP-only. The singleton copy
				// is what the grid's click handler checks.
				if(jObject.has("photo_not_allowed")){
					if(1 == jObject.getInt("photo_not_allowed")){
						isPhotoCanBeChecked = false;
			            SimpleLoveApplication.getAppInstance().setPhotoCanOnlyBeCheckedByVip(true);
			        }else if( 0 == jObject.getInt("photo_not_allowed")){
				    	isPhotoCanBeChecked = true;
		                SimpleLoveApplication.getAppInstance().setPhotoCanOnlyBeCheckedByVip(false);
				    }
				}
				if(jObject.has("jobtype")){
					job_type = jObject.getString("jobtype");
				}
				// Values above a cap become fixed labels. Age 28 gives "28岁" and age 60 gives
				// "50岁以上"; height and weight cap at 180 and 75, and income at 500.
				if(jObject.getInt("age")>50)
				    age = "50岁以上";
			    else
				    age = jObject.getInt("age") + "岁";
				if( 1 == from_where ) SimpleLoveApplication.getAppInstance().setAge(age);
				if(jObject.getInt("height")>180)
	                 height = "180cm以上";
				else
					 height = jObject.getInt("height") + "cm";
				if( 1 == from_where ) SimpleLoveApplication.getAppInstance().setHeight(height);
				if(jObject.getInt("weight")>75)
	                 weight = "75kg以上";
				else
	                 weight = jObject.getInt("weight") + "kg";
				if( 1 == from_where ) SimpleLoveApplication.getAppInstance().setWeight(weight);
				if(jObject.has("income")){
				   if(jObject.getInt("income")>500)
	                 income = "500万以上";
				   else
					 income = jObject.getInt("income") + "万";
                   if( 1 == from_where ) SimpleLoveApplication.getAppInstance().setIncome(income);
				}
				if(jObject.has("marriage")){
				   if( 1 == jObject.getInt("marriage"))
	    	         marriage = "未婚";
                   else if( 2 == jObject.getInt("marriage"))
		             marriage = "已婚";
                   if( 1 == from_where ) SimpleLoveApplication.getAppInstance().setMarriage(marriage);
				}
				if(jObject.has("education")){
	                 education = jObject.getString("education");
	                 if( 1 == from_where ) SimpleLoveApplication.getAppInstance().setEducation(education);
				}
				if(jObject.has("datetype")){
	                 date_intention = jObject.getString("datetype");
	                 if( 1 == from_where ) SimpleLoveApplication.getAppInstance().setDateIntention(date_intention);
				}
                address = jObject.getString("address");   
                if( 1 == from_where ) SimpleLoveApplication.getAppInstance().setAddress(address);
                if(jObject.has("can_be_watch")){
            	    video_can_be_watch = jObject.getString("can_be_watch");
                }
                if(jObject.has("watch_fee_show")){
            	    watch_fee_show = jObject.getString("watch_fee_show");
                }
                // The man-style line lists income and marriage, and the other style lists
                // education and dating intention. The man style is chosen by the own gender, or
                // for another member by a member id whose first digit is 1.
                if(1 == from_where ? SimpleLoveApplication.getAppInstance().getGender().equals("男") : String.valueOf(SimpleLoveApplication.getAppInstance().getOppositeMemberId()).substring(0, 1).equals("1"))
    			     my_homepage_standard_info.setText(age+" "+height+" "+weight+" "+income+" "+marriage+" "+address);
    			else
    		     	 my_homepage_standard_info.setText(age+" "+height+" "+weight+" "+education+" "+date_intention+"   "+address);
                // The improve button reads "完善" while any shown field is zero or empty. The age
                // label for zero is exactly "0岁".
                if( 1 == from_where ){
    			if(SimpleLoveApplication.getAppInstance().getGender().equals("男")){
    				if(age.equals("0岁")||height.equals("0cm")||weight.equals("0kg")||income.equals("0万")||marriage.equals("")||address.equals(""))
     					go_improve_info.setText("完善");
     				else
    				    go_improve_info.setText("修改");	
    			}else if(SimpleLoveApplication.getAppInstance().getGender().equals("女")){
    				if(age.equals("0岁")||height.equals("0cm")||weight.equals("0kg")||education.equals("")||date_intention.equals("")||address.equals(""))
    					go_improve_info.setText("完善");
    				else
    				    go_improve_info.setText("修改");	
    			}
                }
				if (jObject.has("nickname")) {
                    my_homepage_login_status.setText(jObject.getString("nickname"));
                if( 1 == from_where )
                    homepage_title.setText("我的主页");
                else if( 2 == from_where ){
			    	homepage_title.setText(jObject.getString("nickname") + "的主页");
			    	SimpleLoveApplication.getAppInstance().setOppositeMemberNickname(jObject.getString("nickname"));
			     }
			 }				                 
				// Activity text is set only when both regdays and trend are present.
				if (jObject.has("regdays")&&jObject.has("trend")) {
					regdays = jObject.getInt("regdays");
					trend = jObject.getInt("trend");
                    my_homepage_dynamics.setText("已加入" + regdays + "天  "+ trend + "条动态");				                
				 }
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Takes the edited values from ModifyMyUserInfoActivity, stores them in the fields and the
	 * singleton, redraws the info line, and then sends them to the server. Man profiles carry
	 * income and marriage, and lady profiles education and dating intention.
	 */
	private void refreshUserInfo(Intent data){
          if(SimpleLoveApplication.getAppInstance().getGender().equals("男")){
        	age = data.getStringExtra("current_age");
    		SimpleLoveApplication.getAppInstance().setAge(age);
    		height = data.getStringExtra("current_tall");
    		SimpleLoveApplication.getAppInstance().setHeight(height);
    		weight = data.getStringExtra("current_weight");
    		SimpleLoveApplication.getAppInstance().setWeight(weight);
    		income = data.getStringExtra("current_year_revenue");
    		SimpleLoveApplication.getAppInstance().setIncome(income);
    		marriage = data.getStringExtra("current_marriage");
    		SimpleLoveApplication.getAppInstance().setMarriage(marriage);
    		address = data.getStringExtra("current_permanent_area");
    		SimpleLoveApplication.getAppInstance().setAddress(address);
    		my_homepage_standard_info.setText(age+" "+height+" "+weight+" "+income+" "+marriage+" "+address);
          } else if(SimpleLoveApplication.getAppInstance().getGender().equals("女")){
        	 age = data.getStringExtra("current_age");
 	     	 SimpleLoveApplication.getAppInstance().setAge(age);
 	     	 height = data.getStringExtra("current_tall");
 	     	 SimpleLoveApplication.getAppInstance().setHeight(height);
 	     	 weight = data.getStringExtra("current_weight");
 	     	 SimpleLoveApplication.getAppInstance().setWeight(weight);
 	     	 education = data.getStringExtra("current_education");
 	     	 SimpleLoveApplication.getAppInstance().setEducation(education);
		     date_intention = data.getStringExtra("current_date_intention");
		     SimpleLoveApplication.getAppInstance().setDateIntention(date_intention);
		     address = data.getStringExtra("current_permanent_area");
		     SimpleLoveApplication.getAppInstance().setAddress(address);
 	    	 my_homepage_standard_info.setText(age+" "+height+" "+weight+" "+education+" "+date_intention+"   "+address);  
          }
          // doImproveUserInfo reads the singleton values set just above, so it must run after
          // them.
          doImproveUserInfo();		
	}
	/**
	 * Applies the mood only when the edit screen reports a change; otherwise the text is restored
	 * from the singleton. The empty mood again shows the placeholder sentence.
	 */
	private void refreshMyMood(Intent data){
		temp_mood = data.getStringExtra("current_mood");
		isMoodModified = data.getBooleanExtra("isMoodModified",false);
	    if(isMoodModified){
			if(temp_mood.equals("")){
				go_improve_mood.setText("添加");
				my_homepage_mood_status.setText("暂无心情动态");
			}else{
				go_improve_mood.setText("修改");
				my_homepage_mood_status.setText(temp_mood);
			}
			SimpleLoveApplication.getAppInstance().setMood(my_homepage_mood_status.getText().toString());
	    }else {
	       my_homepage_mood_status.setText(SimpleLoveApplication.getAppInstance().getMood());			
	    }
	}
	
	/**
	 * Turns the display labels back into numbers. "28岁" split on "岁" gives "28", while the capped
	 * labels map to 100 for age, 200 for height, 100 for weight and 1000 for income. A marriage
	 * label other than the two known ones is sent as an empty value.
	 */
	private void doImproveUserInfo(){
		isImproveUserInfo = true;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		if (SimpleLoveApplication.getAppInstance().getAge().equals("50岁以上"))
	        params.add(new BasicNameValuePair("age", "100"));
	    else
	        params.add(new BasicNameValuePair("age", SimpleLoveApplication.getAppInstance().getAge().split("岁")[0]));
		if (SimpleLoveApplication.getAppInstance().getHeight().equals("180cm以上"))
		    params.add(new BasicNameValuePair("height", "200"));
		else
	        params.add(new BasicNameValuePair("height",SimpleLoveApplication.getAppInstance().getHeight().split("cm")[0]));
		if (SimpleLoveApplication.getAppInstance().getWeight().equals("75kg以上"))
		    params.add(new BasicNameValuePair("weight", "100"));
		else
		    params.add(new BasicNameValuePair("weight",SimpleLoveApplication.getAppInstance().getWeight().split("kg")[0]));
		if(SimpleLoveApplication.getAppInstance().getGender().equals("男")){
		if (SimpleLoveApplication.getAppInstance().getIncome().equals("500万以上"))
		    params.add(new BasicNameValuePair("income", "1000"));
		else
	        params.add(new BasicNameValuePair("income",SimpleLoveApplication.getAppInstance().getIncome().split("万")[0]));
		if (SimpleLoveApplication.getAppInstance().getMarriage().equals("未婚"))
			params.add(new BasicNameValuePair("marriage", "1"));
		else if (SimpleLoveApplication.getAppInstance().getMarriage().equals("已婚"))
			params.add(new BasicNameValuePair("marriage", "2"));
		else
	        params.add(new BasicNameValuePair("marriage", ""));
		}else{
		params.add(new BasicNameValuePair("education", SimpleLoveApplication.getAppInstance().getEducation()));
		params.add(new BasicNameValuePair("datetype", SimpleLoveApplication.getAppInstance().getDateIntention()));
		}
	    params.add(new BasicNameValuePair("address", SimpleLoveApplication.getAppInstance().getAddress()));
		// The success branch only clears isImproveUserInfo; the page has already been updated
		// locally.
		new HttpConnectionUtils(context, myPageHandler).post("https://api.lovedate.example:9099/updateInfo",params);
	}
	
    /**
     * Own and other-member videos use separate local files. REFRESH_VIDEO_GRID picks the same two
     * names when the download completes.
     */
    private void doDownloadVideo(String video_path){
    	if( 1 == from_where )
    		new downloadTask("http://img.lovedate.example:9091/" + video_path, 1, FileUtils.videoDir + "MY_VIDEO_AUTHENTIC.mp4").start();
    	else if( 2 == from_where )
    		new downloadTask("http://img.lovedate.example:9091/" + video_path, 1, FileUtils.videoDir + "MEMBER_AUTHENTIC_VIDEO.mp4").start();
    }
    
    /**
     * A background thread that downloads a file through FileDownloadThread workers, each given one
     * byte range, and posts REFRESH_VIDEO_GRID when it is done. Callers always pass one worker.
     */
    public class downloadTask extends Thread {
        String urlStr;
        String threadNo;

        private int threadNum = 1;
        String fileName;
        private int blockSize;

        private int downloadSizeMore;

        public downloadTask(String urlStr, int threadNum, String fileName) {
            this.urlStr = urlStr;
            this.threadNum = threadNum;
            this.fileName = fileName;
        }

        /**
         * Opens the connection only to read the content length and closes the stream at once; the
         * workers then fetch the bytes themselves.
         */
        public void run() {
            FileDownloadThread[] fds = new FileDownloadThread[threadNum];
            try {
                URL url = new URL(urlStr);
                URLConnection conn = url.openConnection();
                conn.getInputStream().close();
                fileSize = conn.getContentLength();// 根据响应获取文件大小
                Log.i(TAG,"======================fileSize:" + fileSize);
                // With one worker and a 5000-byte file, blockSize is 5000 and the remainder is 0,
                // so the single range is bytes 0 to 4999.
                blockSize = fileSize / threadNum;// 设置每个线程下载的文件大小
                downloadSizeMore = (fileSize % threadNum);

                File file = new File(fileName);

                for (int i = 0; i < threadNum; i++) {
                    // 启动线程，分别下载自己需要下载的部分
                    Log.i(TAG,"======================i:" + i);
                    FileDownloadThread fdt = new FileDownloadThread(url, file, blockSize * i,(i + 1) * blockSize - 1);
                    fdt.setName("Thread" + i);
                    fdt.start();
                    fds[i] = fdt;
                }
                boolean finished = false;
                // Polls the workers without pausing, summing their progress into downloadedSize
                // until every one reports finished.
                while (!finished) {
                    downloadedSize = downloadSizeMore;
                    finished = true;
                    for (int i = 0, len = fds.length; i < len; i++) {
                        downloadedSize += fds[i].getDownloadSize();
                        if (!fds[i].isFinished()) {
                            finished = false;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posted even after an exception, so the video block is always redrawn, possibly in
            // its empty state if the file is missing.
            myPageHandler.sendEmptyMessage(REFRESH_VIDEO_GRID);
        }

    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Only RESULT_OK is acted on; a cancelled screen leaves the page unchanged.
       switch(resultCode) {
           case Activity.RESULT_OK:
                    if(GO_IMPROVE_INFO == requestCode){
                    	refreshUserInfo(data);
                    }else if(GO_IMPROVE_MOOD == requestCode){
                    	refreshMyMood(data);
                    }else if(GO_TO_SELECT_PHOTO== requestCode){
                    	img_path = data.getStringExtra("photo_path");
                    	refreshImgGrid();
                    }else if(GO_TO_SELECT_VIDEO== requestCode){
                    	// Reloads media with isBackFromAddVideo set, which skips the poster reset
                    	// and the certification step.
                    	isBackFromAddVideo = true;
                        doGetMediaInfo();
                    }else if(GO_TO_CHECK_MORE_PHOTO== requestCode){
                    	// Returning from the full photo list reloads photos with the lists emptied
                    	// first. That reload then goes on to the dating list.
                    	isBackFromPhotoList = true;		
                    	doGetPhotoList();
                    }else if(GO_TO_CHECK_MORE_DATE== requestCode){
                    	// After publishing a dating the photo chain is reused: the photo reload
                    	// posts DO_GET_DATE, and isBackFromDateList makes setMyDate replace the
                    	// first row.
                    	isBackFromPhotoList = true;		
                    	isBackFromDateList = true;
                    	doGetPhotoList();                    	
                    }else if( GO_TO_CHOOSE_POSTER == requestCode){
                    	// The cropped poster path is shown and uploaded at once; the success
                    	// branch confirms the change and calls the bridge.
                    	local_poster_path = data.getStringExtra("photo_path");
                    	setUserPosterAndUpload();
                    }
               break;
           default:
               break;
       }
           super.onActivityResult(requestCode, resultCode, data);
           }

	@Override
	public void doMethod() {
	
	   }
}
