/*
 * Shows a modal dialog for choosing a page by seek bar or typed number and hands the choice to a
 * GotoViewCaller. show builds the dialog, caches its widgets and calls init, which fills the page,
 * chapter and percent texts and wires up every listener. The seek bar is zero-based, so progress
 * is always the page number minus one. The flags isDividePageing and doDivide select either the
 * pagination layout (progress bar and tips) or the seek-bar layout. The caller drives pagination
 * through onUpdateProgress, onParseFinshed and onDivideFailed, which rerun init. These methods and
 * init use the caller, so show must run before the others.
 */
package com.galvovex.apabi.reader.view.gotopage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.reader.R;

import java.text.DecimalFormat;

public class GotoView {

		private AlertDialog mGotoPageDlg = null;	//主对话框
		private SeekBar mGotoPageSeekBar = null;    //滚动条
		private GotoViewCaller caller = null;
		
		private RelativeLayout gotoPageDlgview = null;  	//跳转对话框布局
		private EditText curPageContent = null;		 		//当前页数
		private TextView curChapter = null;          		//当前章节名
		private TextView pageTotalCount = null;		 		//总页数
		private TextView curPagePercent = null;		 		//当前阅读百分比
		
		private ProgressBar progressBar = null;              //分页进度条
		private View pageTipsContainer = null;		         //分页提示
		private TextView divideingTips = null;		         //正在分页提示
		private Button dividePage = null;			         //分页，取消分页
		private Button cancle = null;         		         //取消
		
		private boolean isDividePageing = false;		     //判断是不是正在分页
		private boolean doDivide = true;		             //判断是否需要做分页操作
		private boolean showDivideBtn = false;		         //是否显示分页按钮
		 
		/**
		 * Kept in step with the seek bar and used to rebuild the dialog after pagination is
		 * started or cancelled.
		 */
		private int curPage = 0 ;                         //当前跳转页页数

		/**
		 * 提示跳转界面
		 * @param caller  调用跳转页的图书阅读器
		 * @param startPage 初始化跳转进度条的进度
		 */
		public void show(GotoViewCaller caller,int startPage)
		{
			this.caller = caller;

			// Each show builds a new dialog and layout and replaces every cached widget reference.
			mGotoPageDlg = new AlertDialog.Builder(caller.getContext()).create();
			gotoPageDlgview = (RelativeLayout) caller.getLayoutInflater().inflate(R.layout.view_cebx_goto_page, null);
			curPageContent = (EditText)gotoPageDlgview.findViewById(R.id.current_page_content);
			curChapter = (TextView) gotoPageDlgview.findViewById(R.id.current_chapter_content);
			pageTotalCount = (TextView) gotoPageDlgview.findViewById(R.id.total_page_content);
			curPagePercent =(TextView) gotoPageDlgview.findViewById(R.id.current_percent_content);
			
			progressBar = (ProgressBar)gotoPageDlgview.findViewById(R.id.progressbar_prosessor);
			pageTipsContainer = gotoPageDlgview.findViewById(R.id.page_tips_container);
			divideingTips = (TextView)gotoPageDlgview.findViewById(R.id.divideing_tips);
			dividePage = (Button)gotoPageDlgview.findViewById(R.id.divide_page);
			cancle = (Button) gotoPageDlgview.findViewById(R.id.cancel);
			
			curPage = startPage;
			
			init(startPage);  //初始化界面信息
			
			mGotoPageDlg.show();
			
		}
		/**
		 * 提示跳转对话框初始化
		 * @param startPage
		 */
		private void init(int startPage)
		{
			// This local shadows the field; the field changes only in the seek-bar and pagination
			// handlers.
			int curPage = startPage;
			final String strCurPage = String.valueOf(curPage);
			final int pageCount = caller.getPageCount();
			final String strPageCount = String.valueOf(pageCount);
			curChapter.setText(getShortenedTitle(curPage));
			pageTotalCount.setText(strPageCount);
			curPagePercent.setText(getCurrentPercent(curPage));
			curPageContent.setText(strCurPage);

			mGotoPageSeekBar = (SeekBar) gotoPageDlgview.findViewById(R.id.gotopage_seekbar);
			// Zero-based range, e.g. 200 pages give max 199, and start page 1 gives progress 0.
			mGotoPageSeekBar.setMax(pageCount - 1);
			mGotoPageSeekBar.setProgress(curPage - 1);
			// With pagination off, the seek bar, percent text and divide button are forced visible
			// and the tips container is hidden.
			if(!doDivide){
				
				pageTipsContainer.setVisibility(View.GONE);
				curPagePercent.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				mGotoPageSeekBar.setVisibility(View.VISIBLE);
				dividePage.setVisibility(View.VISIBLE);
			}
			

			// Each init call installs new listeners that replace the earlier ones.
			mGotoPageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// This also fires for setProgress calls made by code, so the texts track every
					// progress change.
					curPageContent.setText(String.valueOf(progress + 1));
					curChapter.setText(getShortenedTitle(progress+1));
					curPagePercent.setText(getCurrentPercent(progress + 1));
					GotoView.this.curPage = progress + 1;
				}
	
				/**
				 * 滑动停止后的处理动作
				 */
				public void onStopTrackingTouch(SeekBar seekBar) {
					
					
					Integer nPregress = seekBar.getProgress();
					nPregress = nPregress + 1;
					// The toast only warns; onStopTracking still runs and applies its own range
					// check to the edited text.
					if(nPregress > pageCount || nPregress == 0)
					{
						Toast.makeText(GotoView.this.caller.getContext(),R.string.error_numeric_page, Toast.LENGTH_SHORT).show();
					}
					curPageContent.setText(String.valueOf(nPregress));
					curChapter.setText(getShortenedTitle(nPregress));
					curPagePercent.setText(getCurrentPercent(nPregress));
					// The jump uses the page text just written into curPageContent, not the seek
					// bar's value directly.
					GotoView.this.onStopTracking();
				}
	
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
	
			});
	
			final Context context = caller.getContext();
			mGotoPageDlg.setTitle(R.string.dlg_gotopage_title);
			mGotoPageDlg.setView(gotoPageDlgview);
			// 当前正在分页
			if(isDividePageing)
			{
				// While pagination is running, reopening the dialog shows the pagination tips
				// instead of the seek bar.
				updateTipsView(false);
			}
			
			
			dividePage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Acts as a toggle. Cancelling asks the caller for the page to return to and
					// rebuilds with doDivide off, so the seek bar returns. Starting sets both
					// flags, rebuilds, shows the progress bar and then calls caller.dividePage.
					if(isDividePageing)
					{
						GotoView.this.curPage = GotoView.this.caller.cancleDividePage();
						 isDividePageing = false;
						 doDivide = false;
						 init(GotoView.this.curPage);
						 dividePage.setText(GotoView.this.caller.getContext().getText(R.string.divide_do));
						 divideingTips.setVisibility(View.GONE);
					}
					else
					{
						doDivide = true;
						isDividePageing = true;
						init(GotoView.this.curPage);
						curPageContent.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.VISIBLE);
						
						// 没有分页时，显示 正在分页的提示
						
						mGotoPageSeekBar.setVisibility(View.GONE);
						updateTipsView(false);
						GotoView.this.caller.dividePage();
					}
				}
			});
			cancle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only closes the dialog; no page change is made.
					mGotoPageDlg.dismiss();
					
				}
			});
			
			
			final EditText curPageForJump = (EditText) gotoPageDlgview.findViewById(R.id.current_page_content);
			curPageForJump.setOnKeyListener(new View.OnKeyListener() {

				public boolean onKey(View v, int keyCode, KeyEvent event) {
				
					if(v.getId() == R.id.current_page_content){
						// The dialog closes before validation. Empty text gives the empty-page
						// toast, a value outside 1..pageCount gives the range toast, and other
						// values go to gotoPage. Integer.valueOf throws NumberFormatException on
						// text that is not an integer.
						if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
							String curPagetext = curPageContent.getText().toString();
							mGotoPageDlg.dismiss();
							if (null != curPagetext && curPagetext.length() > 0) {
								Integer destPage = Integer.valueOf(curPagetext);
								if(destPage > pageCount || destPage<=0)
								{
									Toast.makeText(context,R.string.error_numeric_page, Toast.LENGTH_SHORT).show();
									
								}
								else
								{
									GotoView.this.caller.gotoPage(destPage);
								}
							} else {
								Toast.makeText(context,R.string.error_null_goto_page, Toast.LENGTH_SHORT).show();
							}
							return true;
						} else {
							return false;
						}		
					}
					// Keys from any other view are reported as handled.
					return true;
					}
			});
		}
		
		
		protected void onStopTracking() 
		{
			Context context = this.caller.getContext();
			String curPagetext = curPageContent.getText().toString();
			if (null != curPagetext && curPagetext.length() > 0) {
				Integer destPageNo = Integer.valueOf(curPagetext);
				// Accepts 0..pageCount here, e.g. 0 with 200 pages is passed to gotoPage, while
				// the Enter-key path requires at least 1.
				if (destPageNo > caller.getPageCount() || destPageNo < 0) {
					Toast.makeText(context, R.string.error_numeric_page,
							Toast.LENGTH_SHORT).show();
				} else {
					caller.gotoPage(destPageNo);
				}
			} else {
				Toast.makeText(context, R.string.error_null_goto_page,
						Toast.LENGTH_SHORT).show();
			}
		}
		
		
		/**
		 * 根据标题长度，处理标题显示的长度
		 * @param pageNo
		 * @return
		 */
		private String getShortenedTitle(int pageNo) {
			
			final String strChapter = caller.getTitleForPageNo(pageNo);
			if (null == strChapter || 0 == strChapter.length()) {
				return "";
			}

			final Context context = caller.getContext();

			// A byte length larger than the char count means some character needs more than one
			// byte in the default charset. Such titles are cut to 12 characters plus suspension
			// points when longer than 13; other titles are cut to 25 when longer than 26, e.g. a
			// 30-character ASCII title keeps 25.
			if (strChapter.getBytes().length > strChapter.length()) {
				if(strChapter.length()>13){
					return strChapter.substring(0, 12)
							+ context.getString(R.string.suspention_points);
				} else {
					return strChapter;
				}
			} else {
				if(strChapter.length()>26){
					return strChapter.substring(0, 25)
							+ context.getString(R.string.suspention_points);
				} else {
					return strChapter;
				}
			}
		}
		
		/**
		 * 根据页数获取阅读百分比
		 * @param curPage
		 * @return
		 */
		private String getCurrentPercent(int curPage) {
			DecimalFormat  decFormat = new DecimalFormat("0.00");
			final int pageCount = caller.getPageCount();
			if (0 == pageCount) {
				return null;
			}
			// Page times 100 over the page count, formatted to two decimals, e.g. page 37 of 200
			// gives 18.50; a page count of zero returns null before any division.
			String formatPercent = decFormat.format(
					(float)(curPage * 100) / pageCount).toString();
			final Context context = caller.getContext();
			return context.getString(R.string.current_percent_content)
			+ formatPercent + context.getString(R.string.current_percent_content_tail);
			}
		
		/**
		 * 横屏和竖屏时，处理填充尺寸
		 * @param newConfig
		 */
		public void onConfigurationChanged(Configuration newConfig) {
			if (null == mGotoPageSeekBar || null == newConfig) {
				return;
			}
			
			// Landscape uses smaller vertical padding (5) than portrait (15); the horizontal
			// padding stays 15.
			if(Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation){
				mGotoPageSeekBar.setPadding(15, 5, 15, 5);
			} else {
				mGotoPageSeekBar.setPadding(15, 15, 15, 15);
			}
			mGotoPageSeekBar.refreshDrawableState();
		}
		
		
		/**
		 * 根据分页状态，显示分页进度条或者分页提示
		 */
		private void updateTipsView(boolean pageTips)
		{
			// false gives the pagination-in-progress layout, and the divide button changes to its
			// cancel text only when showDivideBtn is set; true gives the finished layout with the
			// seek bar and tips container and no divide button.
			if(!pageTips)
			{
				divideingTips.setVisibility(View.VISIBLE);
				pageTipsContainer.setVisibility(View.GONE);
				curPagePercent.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				mGotoPageSeekBar.setVisibility(View.GONE);
				if(isShowDivideBtn())
				{
					dividePage.setVisibility(View.VISIBLE);
					dividePage.setText(caller.getContext().getText(R.string.divide_cancle));
				}
				
			}
			else
			{
				divideingTips.setVisibility(View.GONE);
				pageTipsContainer.setVisibility(View.VISIBLE);
				dividePage.setVisibility(View.GONE);
				curPagePercent.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				mGotoPageSeekBar.setVisibility(View.VISIBLE);
			}
		}
		
		
		/**
		 * 分页完毕时，做相应的处理
		 * 
		 */
		public void onParseFinshed(long curPageNum)
		{
			// These widgets exist only after show, so an earlier call does nothing.
			if(null == progressBar || null == mGotoPageSeekBar)
			{
				return ;
			}
			
			// init rebuilds the texts and seek bar for the page that pagination reports, and then
			// the finished layout is applied on top.
			init((int)curPageNum);
			progressBar.setVisibility(View.GONE);
			mGotoPageSeekBar.setVisibility(View.VISIBLE);
			dividePage.setEnabled(true);
			updateTipsView(true);
			
		}
		
		/**
		 * 更新分页进度条
		 * @param pageNum  当前分页数
		 * @param totalNum 书总页数
		 */
		public void onUpdateProgress(long pageNum ,long totalNum)
		{
			if(null == progressBar || null == gotoPageDlgview)
			{
				return ;
			}
			// If the progress bar was hidden, the pagination layout is restored before the update.
			if (progressBar.getVisibility() == View.GONE) {
				updateTipsView(false);
			}
			mGotoPageSeekBar = (SeekBar) gotoPageDlgview.findViewById(R.id.gotopage_seekbar);
			progressBar = (ProgressBar)gotoPageDlgview.findViewById(R.id.progressbar_prosessor);
			// Scaled to ten-thousandths, e.g. 150 of 600 pages gives 2500. A totalNum of zero
			// gives float infinity, or NaN when pageNum is also zero, and the int cast turns these
			// into Integer.MAX_VALUE or 0.
			int progress = (int) (((float) pageNum / totalNum) * 10000);
			progressBar.setProgress(progress);
		}

		/**
		 * @param isDividePageing the isDividePageing to set
		 */
		public void setParseing(boolean isDividePageing) {
			// Set before show so that init opens the dialog in the pagination layout.
			this.isDividePageing = isDividePageing;
		}

		/**
		 * @param doDivide the doDivide to set
		 */
		public void setDoDivide(boolean doDivide) {
			this.doDivide = doDivide;
		}

		/**
		 * @param showDivideBtn the showDivideBtn to set
		 */
		public void setShowDivideBtn(boolean showDivideBtn) {
			this.showDivideBtn = showDivideBtn;
		}
		
		
		/**
		 * 返回是否显示分页按钮
		 * @return
		 */
		public boolean isShowDivideBtn()
		{
			return this.showDivideBtn ;
		}
		
		/**
		 * 分页失败时，做相关处理。
		 */
		public void onDivideFailed()
		{
			// Same steps as the cancel branch of the divide button; nothing happens unless
			// pagination is running.
			if(isDividePageing)
			{
				curPage = caller.cancleDividePage();
				isDividePageing = false;
				doDivide = false;
				init(curPage);
				dividePage.setText(caller.getContext().getText(R.string.divide_do));
				divideingTips.setVisibility(View.GONE);
			}
		}
}
