/*
 * Builds and shows a login dialog for an online shop. It prefills the organization, user name and
 * password from private shared preferences. On submit it either logs on through the shared books
 * manager in a background task, or hands the typed credentials straight to the caller's listener.
 * Callers configure it through setters before showApabiLoginDlg, which reads the visibility and
 * editability flags while building the dialog. preProcessOnLoginClick copies the typed values into
 * instance fields that LogonApabiTask later reads, so those fields are state shared between the UI
 * and the task. After a successful logon, the credentials are written back under keys built from
 * the manager's base URL and, when useOrgan is set, its organization.
 */
package com.galvovex.apabi.onlineshop;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.onlineshop.apabi.ApabiShopActivity;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.util.StringUtil;
import com.galvovex.apabi.util.UIUtils;

import java.util.ArrayList;

public class ApabiLoginDialog {
  /**
   * Suffixes joined to a prefix to form preference keys: the caller's user key for the save flag
   * read on show, or the base URL (plus organization under useOrgan) for the save-password flag,
   * password and user name.
   */
  private final String KEY_USER_INFO_SAVE_PWD = "savePwd";
  private final String KEY_USER_INFO_USER_NAME = "userName";
  private final String KEY_USER_INFO_PWD = "pwd";
  /**
   * Name of the preferences file that holds every key above.
   */
  private final String KEY_USER_INFO = "userInfo";

  /**
   * Fixed credentials the tourist button sends to logOn instead of anything typed.
   */
  public final static String USER_NAME = "mobile";
  public final static String PASSWORD = "mobile";
  public final static String ORGANIZATION = "mobilelib";

  //use organization
  public static boolean useOrgan = false;
  private boolean mHasTouristButton = true;
  private boolean mIsOrganizationVisiable = true;
  /**
   * When false, showApabiLoginDlg installs no key or click listeners on the organization and user
   * fields and only turns off their clickability.
   */
  private boolean mIsOrganizationAndUserEditable = true;
  /**
   * When true, a confirmed login runs LogonApabiTask; when false, onLoginClick passes the
   * credentials to the four-argument callback, and every phase of the task returns early.
   */
  private boolean mNeedCompleteLogon = true;
  /**
   * Passed negated as the last logOn argument for a regular (non-tourist) logon.
   */
  private boolean mNeedSaveUserInfo = true;
  /**
   * Set by the tourist button and cleared by a regular submit; it picks the credentials the task
   * sends and makes saveUerPwd return without saving.
   */
  private boolean mIsTouristClicked = false;

  private Context mContext = null;
  /**
   * One dialog reused across showApabiLoginDlg calls; each call replaces its title, view and
   * buttons.
   */
  private AlertDialog mLoginBuilder = null;

  private OnApabiLoginListener mOnApabiLoginListener = null;

  /**
   * These credentials are seeded by the constructor or setters, filled from preferences when the
   * dialog shows, and overwritten by preProcessOnLoginClick before any logon.
   */
  private String mStrOrganization = null;
  private String mStrUser = null;
  private String mStrPwd = null;
  /**
   * Shop address sent to logOn; replaced by the typed text in reborrow mode when it splits, and by
   * a tourist address on the tourist button.
   */
  private String mBaseUrl = null;
  /**
   * Copied from showApabiLoginDlg; in this mode the organization field holds a shop URL, stored
   * credentials are not loaded and nothing is saved.
   */
  private boolean isReborrow = false;
  /**
   * Read from preferences on show and taken from the checkbox on a valid submit; it decides
   * whether saveUerPwd stores the password or an empty string.
   */
  private boolean savePwd = false;

  /**
   * Builds the dialog shell at once; only the tourist flag comes from the caller, and every other
   * field keeps its default.
   */
  public ApabiLoginDialog(Context context, OnApabiLoginListener pListener, boolean isTourist) {
    mContext = context;
    mLoginBuilder = new AlertDialog.Builder(mContext).create();
    mOnApabiLoginListener = pListener;
    mHasTouristButton = isTourist;
    mIsOrganizationVisiable = true;
    mNeedCompleteLogon = true;
  }

  /**
   * Null or empty arguments are ignored, so the field stays null; a null user name is then loaded
   * from storage in showApabiLoginDlg.
   */
  public ApabiLoginDialog(Context context, OnApabiLoginListener pListener, boolean isTourist, String baseUrl, String organization, String username) {
    mContext = context;
    mLoginBuilder = new AlertDialog.Builder(mContext).create();
    mOnApabiLoginListener = pListener;
    mHasTouristButton = isTourist;
    mIsOrganizationVisiable = true;
    mNeedCompleteLogon = true;

    if (baseUrl != null && baseUrl.length() != 0) {
      mBaseUrl = baseUrl;
    }
    if (organization != null && organization.length() != 0) {
      mStrOrganization = organization;
    }
    if (username != null && username.length() != 0) {
      mStrUser = username;
    }
  }

  /**
   * 设置组织名称等输入区域是否可编辑
   * @param isEditable 可编辑状态
   */
  public void setEditable(boolean isEditable) {
    mIsOrganizationAndUserEditable = isEditable;
  }

  /**
   * 获取当前编辑状况
   * @return 是否可编辑
   */
  public boolean isEditable() {
    return mIsOrganizationAndUserEditable;
  }

  /**
   * 设置是否显示组织名称输入区
   * @param isVisiable 是否显示状态
   */
  public void setOrganizationVisiable(boolean isVisiable) {
    mIsOrganizationVisiable = isVisiable;
  }

  /**
   * 获取当前是否显示状况
   * @return 是否显示的状态
   */
  public boolean isOrganizationVisiable() {
    return mIsOrganizationVisiable;
  }

  /**
   * 设置默认的用户名
   * @param username 用户名
   */
  public void setUserName(String username) {
    // Empty input is ignored rather than clearing a value set earlier; the two setters below
    // behave the same way.
    if (username == null || username.length() == 0) {
      return;
    }
    mStrUser = username;
  }

  /**
   * 设置默认的组织名称
   * @param organization 组织名称
   */
  public void setOrgnaization(String organization) {
    if (organization == null || organization.length() == 0) {
      return;
    }
    mStrOrganization = organization;
  }

  /**
   * 设置当前的baseUrl
   * @param baseUrl 当前的baseUrl
   */
  public void setBaseUrl(String baseUrl) {
    if (baseUrl == null || baseUrl.length() == 0) {
      return;
    }
    mBaseUrl = baseUrl;
  }

  /**
   * 获取当前的baseUrl
   * @return 当前的baseUrl
   */
  public String getBaseUrl() {
    return mBaseUrl;
  }

  /**
   * 是否需要完成登录
   * @param isNeed 当前的状态
   */
  public void setNeedCompleteLogon(boolean isNeed) {
    mNeedCompleteLogon = isNeed;
  }

  /**
   * 是否需要完成登录
   * @return 当前的状态
   */
  public boolean isNeedCompleteLogon() {
    return mNeedCompleteLogon;
  }

  /**
   * userKey only prefixes the save-password flag read here, while the stored user name and
   * password are read under keys built from the manager's base URL. isReborrow relabels the
   * organization field as a shop URL, hides the save option and skips loading stored credentials.
   */
  public void showApabiLoginDlg(final String userKey, boolean isReborrow) {
    if (mLoginBuilder == null) {
      mLoginBuilder = new AlertDialog.Builder(mContext).create();
    }
    mLoginBuilder.setTitle(R.string.dlg_login_title);
    final RelativeLayout loginLayout = (RelativeLayout) mLoginBuilder.getLayoutInflater()
        .inflate(R.layout.apabi_login, null);
    mLoginBuilder.setView(loginLayout);

    final EditText editOrganization = (EditText) loginLayout
        .findViewById(R.id.login_organization);
    final EditText editUser = (EditText) loginLayout.findViewById(R.id.apabi_login_user);
    final EditText editPwd = (EditText) loginLayout.findViewById(R.id.apabi_login_pwd);
    final CheckBox isSavePwd = (CheckBox) loginLayout.findViewById(R.id.apabi_login_save_pwd);
    final View savePwdContainer = loginLayout.findViewById(R.id.apabi_login_save_pwd_container);

    //Try reborrow, change the layout
    if (isReborrow) {
      TextView organTextView = (TextView) loginLayout.findViewById(R.id.login_organization_lable);
      organTextView.setText(R.string.shopUrl);
      savePwdContainer.setVisibility(View.GONE);
    }
    this.isReborrow = isReborrow;
    
    // Focus chain cycles organization, user, password and back to organization.
    editOrganization.setNextFocusDownId(R.id.apabi_login_user);
    editUser.setNextFocusDownId(R.id.apabi_login_pwd);
    editPwd.setNextFocusDownId(R.id.login_organization);
    ArrayList<View> viewlist = new ArrayList<View>();
    editOrganization.addFocusables(viewlist, View.FOCUS_DOWN);
    editUser.addFocusables(viewlist, View.FOCUS_DOWN);
    editPwd.addFocusables(viewlist, View.FOCUS_DOWN);
    
    // 读取保存用户名、密码
    SharedPreferences sharedata = mContext.getSharedPreferences(KEY_USER_INFO, Context.MODE_PRIVATE);
    // Defaults to true, so the box starts checked for a user key with nothing saved.
    savePwd = sharedata.getBoolean(userKey + KEY_USER_INFO_SAVE_PWD, true);
    isSavePwd.setChecked(savePwd);

    // When hidden, the whole organization row leaves the layout, and preProcessOnLoginClick stops
    // requiring an organization.
    if (mIsOrganizationVisiable) {
      if (mStrOrganization != null && mStrOrganization.length() != 0) {
        editOrganization.setText(mStrOrganization);
      }
    } else {
      LinearLayout organizationLayout = (LinearLayout) loginLayout
          .findViewById(R.id.apabi_login_institute_layout);
      organizationLayout.setVisibility(View.GONE);
    }

    // A name from the constructor or setter wins; storage is read only when none was given, and
    // reborrow leaves it empty.
    if (mStrUser == null || mStrUser.length() == 0) {
      if (!isReborrow)
        mStrUser = getUserName();
      else
        mStrUser = "";
    }
    editUser.setText(mStrUser);

    // getUserPwd may return a password from the second preferences file when the main key holds
    // none.
    if (mStrPwd == null || mStrPwd.length() == 0) {
      if (!isReborrow)
        mStrPwd = getUserPwd();
      else
        mStrPwd = "";
    }

    // With saving off, any loaded password is dropped and the field stays empty, so the user must
    // type it.
    if (savePwd) {
      editPwd.setText(mStrPwd);
    } else
      mStrPwd = "";

    // Enter or D-pad down moves focus to the next field; returning false lets the EditText still
    // handle the key itself.
    if (mIsOrganizationAndUserEditable) {
      editOrganization.setOnKeyListener(new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent keyevent) {
          if (v.getId() == R.id.login_organization) {
            if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                && keyevent.getAction() == KeyEvent.ACTION_DOWN) {
              // 强行显示光标
              editUser.setCursorVisible(true);
              editUser.setFocusable(true);
              editUser.requestFocus();
              editUser.setFocusableInTouchMode(true);
              editUser.requestFocusFromTouch();
            }
          }
          return false;
        }
      });
      editUser.setOnKeyListener(new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent keyevent) {
          if (v.getId() == R.id.apabi_login_user) {
            if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                && keyevent.getAction() == KeyEvent.ACTION_DOWN) {
              // 强行显示光标
              editPwd.setCursorVisible(true);
              editPwd.setFocusable(true);
              editPwd.requestFocus();
              editPwd.setFocusableInTouchMode(true);
              editPwd.requestFocusFromTouch();
            }
          }
          return false;
        }
      });
      // Tapping forces the cursor visible and takes focus, both normally and in touch mode.
      editOrganization.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // 强行显示光标
          editOrganization.setCursorVisible(true);
          editOrganization.setFocusable(true);
          editOrganization.requestFocus();
          editOrganization.setFocusableInTouchMode(true);
          editOrganization.requestFocusFromTouch();
        }
      });
      editUser.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // 强行显示光标
              editUser.setCursorVisible(true);
              editUser.setFocusable(true);
              editUser.requestFocus();
              editUser.setFocusableInTouchMode(true);
              editUser.requestFocusFromTouch();
          }
        });
    } else {
      // Only clickability is turned off here; the fields are not disabled.
      editOrganization.setClickable(false);
      editUser.setClickable(false);
    }
    editPwd.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 强行显示光标
            editPwd.setCursorVisible(true);
            editPwd.setFocusable(true);
            editPwd.requestFocus();
            editPwd.setFocusableInTouchMode(true);
            editPwd.requestFocusFromTouch();
        }
      });
    // In reborrow mode, when StringUtil.separatorOrgUrl splits the typed text, the whole text
    // becomes mBaseUrl and element 1 becomes the organization; otherwise the text is used as the
    // organization unchanged.
    mLoginBuilder.setButton(mContext.getText(R.string.btn_login_Ok),   
        new DialogInterface.OnClickListener() {   
            public void onClick(DialogInterface dialog, int whichButton) {
              hideVirtualKeyboard(editPwd);
              String organization = editOrganization.getText().toString();
              final String user = editUser.getText().toString();
              final String pwd = editPwd.getText().toString();
              if (isReborrow && organization != null && organization.length() > 0) {
                String[] devideUrl = StringUtil.separatorOrgUrl(organization);
                if(devideUrl != null) {
                  mBaseUrl = organization;
                  organization = devideUrl[1];
                }
              }
              // On a validation failure a toast shows, but the AlertDialog button has already
              // closed the dialog, so the user must open it again.
              if (preProcessOnLoginClick(organization, user, pwd)) {
                mIsTouristClicked = false;
                // The checkbox is read only after validation passes, so a failed attempt leaves
                // savePwd as it was loaded.
                savePwd = isSavePwd.isChecked();
                onLoginClick();                
              }
            }   
         });
      mLoginBuilder.setButton2(mContext.getText(R.string.btn_login_Cancle),   
          new DialogInterface.OnClickListener() {   
              public void onClick(DialogInterface dialog, int whichButton) {   
                hideVirtualKeyboard(editPwd);
              }   
           });
      if (mHasTouristButton) {
        mLoginBuilder.setButton3(mContext.getText(R.string.btn_login_tourist),   
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // Builds the tourist address from the last accepted or preset organization, not
                  // from the field's current text, and skips validation.
                  mBaseUrl = "http://www.bookstore.example/" + getStrOrganization();
                  mIsTouristClicked = true;
                  hideVirtualKeyboard(editPwd);
                  // The task still checks mNeedCompleteLogon, so with it false this button shows
                  // nothing and calls no listener.
                  LogonApabiTask tast = new LogonApabiTask();
                  tast.initTask(mContext);
                  tast.execute();
                }
            });
      }
      // Focus goes to the first field to fill: organization (only if visible), then user, then
      // password when both are known. With the organization hidden and null but a user set, no
      // branch matches and focus stays where it was.
      if ((null == mStrOrganization || 0 == mStrOrganization.length()) && 
          mIsOrganizationVisiable) {
        editOrganization.setCursorVisible(true);
        editOrganization.setFocusable(true);
        editOrganization.requestFocus();
        editOrganization.setFocusableInTouchMode(true);
        editOrganization.requestFocusFromTouch();
      } else if (null == mStrUser || 0 == mStrUser.length()){
        editUser.setCursorVisible(true);
        editUser.setFocusable(true);
        editUser.requestFocus();
        editUser.setFocusableInTouchMode(true);
        editUser.requestFocusFromTouch();
      } else if (mStrOrganization != null && mStrUser != null &&
    		  mStrOrganization.length() != 0 && mStrUser.length() != 0) {
        editPwd.setCursorVisible(true);
        editPwd.setFocusable(true);
        editPwd.requestFocus();
        editPwd.setFocusableInTouchMode(true);
        editPwd.requestFocusFromTouch();
      }
      // Enter with an empty password refocuses the organization if it is empty, else stays on the
      // password. With a password it submits like the positive button but dismisses the dialog
      // first, since a key press does not close it. Returning true consumes Enter.
      editPwd.setOnKeyListener(new View.OnKeyListener() {
          @Override
          public boolean onKey(View v, int keyCode, KeyEvent keyevent) {
              if (v.getId() == R.id.apabi_login_pwd) {
                if (keyevent.getAction() == KeyEvent.ACTION_DOWN) {
                  if (keyCode == KeyEvent.KEYCODE_ENTER) { // 回车执行登录功能
                    String strPwd = ((EditText)v).getText().toString();
                    if (null == strPwd || 0 == strPwd.length()) {
                      if (null == editOrganization.getText() || 0 == editOrganization.getText().length()) {
                        editOrganization.setCursorVisible(true);
                        editOrganization.setFocusable(true);
                        editOrganization.requestFocus();
                        editOrganization.setFocusableInTouchMode(true);
                        editOrganization.requestFocusFromTouch();
                      } else {
                        ((EditText)v).setCursorVisible(true);
                        ((EditText)v).setFocusable(true);
                        ((EditText)v).requestFocus();
                        ((EditText)v).setFocusableInTouchMode(true);
                        ((EditText)v).requestFocusFromTouch();
                      }
                    } else {
                      hideVirtualKeyboard((EditText)v);
                      String organization = editOrganization.getText().toString();
                      final String user = editUser.getText().toString();
                      final String pwd = editPwd.getText().toString();
                      if (isReborrow && organization != null && organization.length() > 0) {
                        String[] devideUrl = StringUtil.separatorOrgUrl(organization);
                        if(devideUrl != null) {
                          mBaseUrl = organization;
                          organization = devideUrl[1];
                        }
                      }
                      mLoginBuilder.dismiss();
                      if (preProcessOnLoginClick(organization, user, pwd)) {
                        mIsTouristClicked = false;
                        savePwd = isSavePwd.isChecked();
                        onLoginClick();
                      }
                    }
                    return true;
                  }
                }
              }
              return false;
          }
      });
      mLoginBuilder.show();
  }

  /**
   * Checks in order the organization (only when visible), the user and the password, storing each
   * one as it passes. On the first empty value it toasts and returns false. Example: organization
   * A with an empty user sets mStrOrganization to A, then returns false.
   */
  private boolean preProcessOnLoginClick(String organization, String user, String pwd) {
    if (mIsOrganizationVisiable) {
      if (organization == null || organization.length() == 0) {
        ReaderToast.getInstance().show(mContext, R.string.error_log_apabi, false);
        return false;
      }
      mStrOrganization = organization;
    }

    if (user == null || user.length() == 0) {
      ReaderToast.getInstance().show(mContext, R.string.error_log_apabi, false);
      return false;
    }
    mStrUser = user;

    if (pwd == null || pwd.length() == 0) {
      ReaderToast.getInstance().show(mContext, R.string.error_log_apabi, false);
      return false;
    }
    mStrPwd = pwd;

    return true;
  }

  /**
   * Runs logOn off the UI thread with a progress dialog around it. The result is 0 on success and
   * -1 on failure, on a missing manager or when logon is skipped.
   */
  private class LogonApabiTask extends AsyncTask<String, Void, Integer> {
    private ProgressDialog mDialog = null;

    /**
     * mContext here is the enclosing dialog's field, so this replaces the outer context too.
     */
    public void initTask(Context context) {
      mContext = context;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      if (!mNeedCompleteLogon) {
        return;
      }
      mDialog = new ProgressDialog(mContext);
      mDialog.setIcon(android.R.drawable.ic_popup_sync);
      mDialog.setMessage(mContext.getString(R.string.prompt_logon_shop));
      mDialog.show();
    }

    @Override
    protected Integer doInBackground(String... params) {
      if (!mNeedCompleteLogon) {
        return -1;
      }
      boolean ret = false;
      if (ApabiShopActivity.mApabiBooksMgr != null) {
        // A tourist logon sends the fixed constants and passes true last; a regular logon sends
        // the fields stored by validation.
        if (!mIsTouristClicked) {
          ret = ApabiShopActivity.mApabiBooksMgr.logOn(mBaseUrl, mStrOrganization, mStrUser,
              mStrPwd, !mNeedSaveUserInfo);
        } else {
          ret = ApabiShopActivity.mApabiBooksMgr.logOn(mBaseUrl, ORGANIZATION, USER_NAME,
              PASSWORD, true);
        }
        if (ret) {
          return 0;
        }
      }
      return -1;
    }

    @Override
    protected void onPostExecute(Integer result) {
      super.onPostExecute(result);
      if (!mNeedCompleteLogon) {
        return;
      }
      // mDialog was created in onPreExecute under the same flag check.
      mDialog.dismiss();
      if (result == -1) {
        // Prefers the manager's own error text and falls back to the generic login error when the
        // manager is missing or its message is empty.
        if (ApabiShopActivity.mApabiBooksMgr != null
            && ApabiShopActivity.mApabiBooksMgr.getError().length() > 0) {
          Toast.makeText(mContext, ApabiShopActivity.mApabiBooksMgr.getError(), Toast.LENGTH_SHORT)
              .show();
        } else {
          Toast.makeText(mContext, R.string.error_log_apabi, Toast.LENGTH_SHORT).show();
        }
      } else if (result == 0){
        // Saving and the success callback both happen only when a listener is present.
        if (mOnApabiLoginListener != null) {
          saveUerPwd();
          // Logon apabi success.
          mOnApabiLoginListener.OnApabiLoginOk();
        }
      }
    }
  }

  /**
   * Either starts a fresh task, because an AsyncTask runs only once, or hands the credentials to
   * the listener.
   */
  private void onLoginClick() {
    if (mNeedCompleteLogon) {
      LogonApabiTask tast = new LogonApabiTask();
      tast.initTask(mContext);
      tast.execute();
    } else {
      if (mOnApabiLoginListener != null) {
        // Hand the entered credentials to the listener without logging on here.
        mOnApabiLoginListener.OnApabiLoginOk(mBaseUrl, mStrOrganization, mStrUser, mStrPwd);
      }
    }
  }

  /**
   * The no-argument OnApabiLoginOk follows a completed logon here; the four-argument form receives
   * the credentials when logon is left to the caller.
   */
  public interface OnApabiLoginListener {
    public void OnApabiLoginOk();

    public void OnApabiLoginFailed();

    public void OnApabiLoginOk(String baseUrl, String organization, String userName,
        String password);
  }

  /**
   * 隐藏虚拟键盘
   * @param v 默认的EditText
   */
  private void hideVirtualKeyboard(EditText v) {
    UIUtils.hideVirtualKeyboard(mContext, v);
  }

  /**
   * 设置是否需要保存用户信息
   * @param isNeed 当前状态
   */
  public void setNeedSaveUserInfo(boolean isNeed) {
    mNeedSaveUserInfo = isNeed;
  }

  /**
   * 是否需要保存用户信息
   * @return 当前状态
   */
  public boolean isNeedSaveUserInfo() {
    return mNeedSaveUserInfo;
  }

  /**
   * 保存用户名和密码
   */
  private void saveUerPwd() {
    // Skips tourist and reborrow logons. The password is stored only when savePwd is set;
    // otherwise an empty string overwrites any earlier one under that key.
    if (mIsTouristClicked)
      return;
    if (isReborrow)
      return;
    if (ApabiShopActivity.mApabiBooksMgr == null)
      return;
    String pwdKey = getUserPwdKey();
    String userKey = getUserNameKey();
    String savePwdKey = getUserSavePwdKey();
    String strPwd = "";
    if (savePwd)
      strPwd = mStrPwd;
    SharedPreferences.Editor sharedata = mContext.getSharedPreferences(KEY_USER_INFO, Context.MODE_PRIVATE).edit();
    sharedata.putString(pwdKey, strPwd);
    sharedata.putString(userKey, mStrUser);
    sharedata.putBoolean(savePwdKey, savePwd);
    sharedata.commit();
  }

  /**
   * 获取用户的密码的键值
   * @return 密码的键值
   */
  private String getUserPwdKey() {
    // The key is base URL plus suffix, or base URL plus organization plus suffix under useOrgan;
    // for example, base URL X gives Xpwd. Callers check mApabiBooksMgr for null first, since it is
    // used directly here.
    String base_url = ApabiShopActivity.mApabiBooksMgr.getBaseUrl();
   
    if(useOrgan == false )
    {
    String strKey = base_url + KEY_USER_INFO_PWD;
    return strKey;
    }else{
    String organ = ApabiShopActivity.mApabiBooksMgr.getOrganization();
    String strKey = base_url + organ + KEY_USER_INFO_PWD;
    return strKey;
    }
  }

  /**
   * 获取用户的密码保存状态的键值
   * @return 密码保存状态的键值
   */
  private String getUserSavePwdKey() {
    String base_url = ApabiShopActivity.mApabiBooksMgr.getBaseUrl();
    
    if(useOrgan == false )
    {
    String strKey = base_url + KEY_USER_INFO_SAVE_PWD;
    return strKey;
    }else{
    String organ = ApabiShopActivity.mApabiBooksMgr.getOrganization();
    String strKey = base_url + organ + KEY_USER_INFO_SAVE_PWD;
    return strKey;
    }
  }

  /**
   * 获取用户的用户名的键值
   * @return 用户名的键值
   */
  private String getUserNameKey() {

    String base_url = ApabiShopActivity.mApabiBooksMgr.getBaseUrl();
    
    if(useOrgan == false)
    {
    String strKey = base_url + KEY_USER_INFO_USER_NAME;
    return strKey;
    }else{
    String organ = ApabiShopActivity.mApabiBooksMgr.getOrganization();
    String strKey = base_url + organ + KEY_USER_INFO_USER_NAME;
    return strKey;
    }
  }

  /**
   * 获得保存的用户密码数据
   * @return 密码数据
   */
  private String getUserPwd() {
    // When the main key holds no password, it falls back to the ShopLoadPwd file under base URL
    // plus ShopPwd.
    SharedPreferences sharedata = mContext.getSharedPreferences(KEY_USER_INFO, Context.MODE_PRIVATE);
    if (ApabiShopActivity.mApabiBooksMgr == null)
      return "";
    String pwdKey = getUserPwdKey();
    String pwd = sharedata.getString(pwdKey, "");
    if (pwd == null || pwd.length() == 0) {
      pwd = getUserPwdFor172();
    }
    return pwd;
  }

  /**
   * 从ShopLoadPwd中获得保存的用户密码数据
   * @return 密码数据
   */
  private String getUserPwdFor172() {
    SharedPreferences l_sharedata = mContext.getSharedPreferences("ShopLoadPwd", Context.MODE_PRIVATE);
    if (ApabiShopActivity.mApabiBooksMgr == null)
      return "";
    String baseUrl = ApabiShopActivity.mApabiBooksMgr.getBaseUrl();
    return l_sharedata.getString(baseUrl + "ShopPwd", "");
  }

  /**
   * 获得保存的用户用户名数据
   * @return 用户名数据
   */
  private String getUserName() {
    // Returns an empty name when the books manager is missing.
    SharedPreferences sharedata = mContext.getSharedPreferences(KEY_USER_INFO, Context.MODE_PRIVATE);
    if (ApabiShopActivity.mApabiBooksMgr == null)
      return "";
    String strkey = getUserNameKey();
    return sharedata.getString(strkey, "");
  }
  
  /**
   * Returns the last accepted or preset organization, or null if none was given.
   */
  public String getStrOrganization() {
    return mStrOrganization;
  }
}
