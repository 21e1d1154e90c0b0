/*
 * Edits one notification record: it adds a new one, edits a stored one, or saves a copy of one,
 * depending on the MODE extra. All editable values live in fields. Each widget listener writes a
 * field and then calls update(). update() loads the stored record once for edit or copy, then
 * redraws every widget while isNotInUpdate mutes the listeners. Speech, colour and icon pickers
 * return through onActivityResult with request codes 0 to 5. Back, OK and the home button all go
 * through trySave, which checks the title, writes through DataAccess, refreshes the status-bar
 * notification and the calendar, and sets the activity result.
 */
package tw.com.galberia.mynotification;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import tw.com.galberia.mynotification.model.DataAccess;
import tw.com.galberia.mynotification.model.Noti;
import tw.com.galberia.mynotification.model.Tool;
import tw.com.galberia.publib.DialogChooseDateTime;
import tw.com.galberia.publib.DialogShowImg;
import tw.com.galberia.publib.PubTool;
import tw.com.galberia.publib.SuperBearException;

public class ActivityMaintain extends AppCompatActivity {
	/**
	 * Read in onCreate with a default of 0. Modes 1 and 2 load the record named by ID, and mode 0
	 * starts from the configured defaults. For any other value, update() loads nothing and trySave
	 * writes nothing but still reports success.
	 */
	public final static String MODE = "MODE";//0:新增, 1:编辑, 2:复制
	/**
	 * Also read in copy mode (2), where it names the source record that is loaded before a new
	 * record is added.
	 */
	public final static String ID = "ID";//update need this

	EditText et_title,et_content;
	ImageView iv_speak_title,iv_speak_content,iv_icon,iv_icon_zoom;
	Switch swh_time,swh_noti,swh_progress;
	TextView tv_title,tv_time,tv_auto_add,tv_past,tv_future;
	Button btn_ok,btn_nosettime,btn_past,btn_future;
	RadioGroup rg_progress;
	RadioButton rb_done,rb_undone;

	/**
	 * Set to false only while update() writes to the widgets. Every listener returns early then,
	 * so setChecked or setText cannot loop back into update() or overwrite a field such as title.
	 */
	private boolean isNotInUpdate=true;

	private int mode = 0;
	private long id = -1;
	/**
	 * A null time means the record has no reference time: the time switch is off and only the
	 * no-time colour button shows.
	 */
	Date time = null;
	/**
	 * -1 means auto-extend is off. Otherwise the value is unit + index*100. For example, unit 1
	 * with the third list entry (index 2) gives 201.
	 */
	long autoAdd=-1;
	/**
	 * -1 means progress tracking is off, 0 means undone, 1 means done.
	 */
	private long progress=-1;

	private String title = "";
	private String content = "";
	private Boolean isOn = true;

	/**
	 * For these three colour numbers, -1 means the default style, resolved through Tool's default
	 * colour getters in updateUi.
	 */
	private int nosettime = -1;
	private int past = -1;
	private int future = -1;
	private int icon = -1;
	/**
	 * True when no icon was chosen explicitly. While it is true, the first letter of the title
	 * picks the icon, and auto-picked icons leave it true, so later title edits keep re-picking.
	 */
	private boolean iconCanBeAutoChange=true;

	/**
	 * Makes the stored record copy into the fields only on the first update(). Without it, the
	 * update() in onResume and in each listener would revert the user's edits. It is saved with
	 * the instance state so a recreated activity does not reload the record.
	 */
	private boolean loadedDataIfUpdCpy=false;

	SimpleDateFormat sdf=null;
	
	//<editor-fold desc='_lifecycle'>
	//<editor-fold desc='oc _lifecycle'>
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintain);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		et_title=findViewById(R.id.maintain_et_title);
		et_content=findViewById(R.id.maintain_et_content);
		
		iv_speak_title=findViewById(R.id.maintain_iv_speak_title);
		iv_speak_content=findViewById(R.id.maintain_iv_speak_content);
		iv_icon=findViewById(R.id.maintain_iv_icon);
		iv_icon_zoom=findViewById(R.id.maintain_iv_icon_zoom);
		swh_time=findViewById(R.id.maintain_swh);
		swh_noti=findViewById(R.id.maintain_swh_noti);
		swh_progress=findViewById(R.id.maintain_swh_progress);
		
		tv_title=findViewById(R.id.maintain_tv_title);
		tv_time=findViewById(R.id.maintain_tv_time);
		tv_auto_add=findViewById(R.id.maintain_tv_auto_add);
		tv_past=findViewById(R.id.maintain_tv_past);
		tv_future=findViewById(R.id.maintain_tv_future);

		btn_ok=findViewById(R.id.maintain_btn_ok);
		btn_nosettime=findViewById(R.id.maintain_btn_nosettime);
		btn_past=findViewById(R.id.maintain_btn_past);
		btn_future=findViewById(R.id.maintain_btn_future);
		rg_progress=findViewById(R.id.maintain_rg_progress);
		rb_done=findViewById(R.id.maintain_rb_done);
		rb_undone=findViewById(R.id.maintain_rb_undone);

		// mode and id are not in the saved state; they are re-read from the intent each time the
		// activity is created.
		mode=getIntent().getIntExtra(MODE,0);
		id=getIntent().getLongExtra(ID,-1);

		sdf = new SimpleDateFormat(getResources().getString(R.string.date_time_format_17));
		// This is null when the configured default time id is 0, so a new record then starts with
		// the time switch off.
		time=getTimeFromSetting();
		isOn=DataAccess.getConfig_ADD_NEW_NOTI_DEFAULT_ONOFF(this);
		
		progress=DataAccess.getConfig_ADD_NEW_NOTI_DEFAULT_PROGRESS(this);
		icon=DataAccess.getConfig_ADD_NEW_NOTI_DEFAULT_ICON(this);
		// An icon configured as the default blocks title-based auto-picking from the start.
		iconCanBeAutoChange=icon==-1;
		
		// Any toggle clears autoAdd, so an extension setting never outlives a change to the time.
		swh_time.setOnCheckedChangeListener((v,isChecked)->{
			if(!isNotInUpdate) return;
			
			if(!isChecked){
				time=null;
			}else{
				time=getTimeFromSetting();
				// When the configured default is 'no time' but the user turns the switch on, time
				// falls back to id 1.
				if(time==null) time=getTimeFromId(1);
			}
			autoAdd=-1;
			
			update();
		});
		swh_noti.setOnCheckedChangeListener((v,isChecked)->{
			if(!isNotInUpdate) return;
			
			isOn=isChecked;
			update();
		});
		tv_time.setOnClickListener(v->{
			try {
				// tv_time is visible only when time is non-null, so the dialog always opens on an
				// actual date. The constants from Tool bound the range.
				new DialogChooseDateTime(ActivityMaintain.this,time,Tool.defaultQueryEndDateMax,Tool.defaultQueryStartDateMin){
					@Override
					protected void OnDateTimeChoosed(Date curDatetime) {
						super.OnDateTimeChoosed(curDatetime);
						
						time=curDatetime;
						update();
					}
				}.show();
			}catch (Exception ex){PubTool.handleException(ex);}
		});
		tv_auto_add.setOnClickListener(v->{
			try {
				//默认选关，默认时间单位和次数
				AtomicInteger selOffOn=autoAdd==-1?new AtomicInteger(0):new AtomicInteger(1);
				AtomicInteger selTimesUnit=selOffOn.get()==0?new AtomicInteger(-1):new AtomicInteger((int)(autoAdd%100));
				AtomicInteger selTimes=selOffOn.get()==0?new AtomicInteger(-1):new AtomicInteger((int)(autoAdd/100));
				// This is a three-step wizard (off/on, unit, value). The array lets each step
				// start the previous or next one, even though they are assigned later.
				Runnable[] dialogTimesFunc=new Runnable[3];
				
				// An anonymous class is used instead of a lambda because the choice handler calls
				// run() on itself. Picking the other item rebuilds this dialog so its buttons
				// match the new choice, then dismisses the old dialog. Re-picking the current item
				// does nothing.
				dialogTimesFunc[0]=new Runnable(){@Override public void run(){//选关
					AlertDialog dialog=new AlertDialog.Builder(ActivityMaintain.this)
						.setTitle(R.string.my_notification_automatically_extend_when_the_times_up)
						.setSingleChoiceItems(new String[]{getString(R.string.off),getString(R.string.on)}
							,selOffOn.get(),(di,wh)->{
							if(wh==selOffOn.get()) return;
							
							selOffOn.set(wh);
							run();
							di.dismiss();
						}).create();
					// With Off selected, OK clears autoAdd at once. With On selected, the positive
					// button only moves on to the unit step, and nothing is committed until the
					// last step.
					if(selOffOn.get()==0){
						dialog.setButton(AlertDialog.BUTTON_POSITIVE,getString(android.R.string.ok),(di,wh)->{
							di.dismiss();
							
							autoAdd=-1;
							update();
						});
						dialog.setButton(AlertDialog.BUTTON_NEGATIVE,getString(R.string.cancel),(di,wh)->{
							di.dismiss();
						});
					}else if(selOffOn.get()==1){
						dialog.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.continue_),(di,wh)->{
							dialogTimesFunc[1].run();
							di.dismiss();
						});
						dialog.setButton(AlertDialog.BUTTON_NEGATIVE,getString(R.string.cancel),(di,wh)->{
							di.dismiss();
						});
					}
					dialog.show();
				}};
				
				dialogTimesFunc[1]=()->{//select unit dialog
					// Arriving from Off leaves both holders at -1, so the first unit and first
					// value are preselected.
					if(selTimesUnit.get()==-1){
						selTimesUnit.set(0);
						selTimes.set(0);
					}
					
					AlertDialog dialog=new AlertDialog.Builder(ActivityMaintain.this)
						.setTitle(R.string.unit)
						.setSingleChoiceItems(getResources().getStringArray(R.array.AutoAddTimeUnit)
							,selTimesUnit.get(),(di,wh)->{
							// The choice is only remembered here. Continue carries it into the
							// value step, and Back returns to the on/off step.
							selTimesUnit.set(wh);
						}).create();
					dialog.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.continue_),(di,wh)->{
						dialogTimesFunc[2].run();
						di.dismiss();
					});
					dialog.setButton(AlertDialog.BUTTON_NEGATIVE,getString(R.string.back),(di,wh)->{
						dialogTimesFunc[0].run();
						di.dismiss();
					});
					dialog.show();
				};
				
				// The value list depends on the unit index: 0 gives 1 to 24, 1 gives 1 to 31, and
				// 2 or 3 give 1 to 12.
				dialogTimesFunc[2]=()->{//select times dialog
					String[] times;
					
					if(selTimesUnit.get()==0){
						times=new String[]{"1","2","3","4","5","6","7","8","9","10",
							"11","12","13","14","15","16","17","18","19","20",
							"21","22","23","24"};
					}else if(selTimesUnit.get()==1){
						times=new String[]{ "1","2","3","4","5","6","7","8","9","10",
							"11","12","13","14","15","16","17","18","19","20",
							"21","22","23","24","25","26","27","28","29","30","31"};
					}else if(selTimesUnit.get()==2){
						times=new String[]{"1","2","3","4","5","6","7","8","9",
							"10","11","12"};
					}else if(selTimesUnit.get()==3){
						times=new String[]{"1","2","3","4","5","6","7","8","9",
							"10","11","12"};
					}else{
						times=null;
					}
					
					// Clamps a remembered index that does not fit the new list. For example, index
					// 30 from the 31-entry list becomes 0 when the unit changes to one with 12
					// entries.
					if(selTimes.get()<0||selTimes.get()>=times.length) selTimes.set(0);
					
					AlertDialog dialog=new AlertDialog.Builder(ActivityMaintain.this)
						.setTitle(R.string.value)
						.setSingleChoiceItems(times, selTimes.get(), (di,wh)->{
							selTimes.set(wh);
						}).create();
					dialog.setButton(AlertDialog.BUTTON_POSITIVE,getString(android.R.string.ok),(di,wh)->{
						// Commits the encoding. For example, unit 2 with value "5" (index 4) gives
						// 2 + 400 = 402.
						autoAdd=selTimesUnit.get()+selTimes.get()*100L;
						update();
						di.dismiss();
					});
					dialog.setButton(AlertDialog.BUTTON_NEGATIVE,getString(R.string.back),(di,wh)->{
						dialogTimesFunc[1].run();
						di.dismiss();
					});
					dialog.show();
				};
				
				dialogTimesFunc[0].run();
			}catch (Exception ex){PubTool.handleException(ex);}
		});

		et_title.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(!isNotInUpdate) return;
				
				// update() is not called here, so the field and the text box only match again on
				// the next redraw. Passing true redraws the icon at once.
				title=PubTool.replaceStrForShowSingleLine(s.toString().trim());
				
				chkThenChgIconIdForTitle(true);
			}
		});
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(!isNotInUpdate) return;
				
				// Only the field changes. Content has no dependent widgets, so no redraw is
				// needed.
				content=s.toString().trim();
			}
		});
		
		iv_speak_title.setOnTouchListener(PubTool.createScaleAnimationTouchListener(0.9f,0.9f));
		iv_speak_title.setOnClickListener(v->{
			try {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
				// Request code 0 routes the first recognised phrase to the title in
				// onActivityResult, and code 1 routes it to the content. ActivityNotFoundException
				// means no speech recogniser is installed.
				startActivityForResult(intent, 0);
			}catch(ActivityNotFoundException ae) {
				Toast.makeText(ActivityMaintain.this,getString(R.string.unable_to_process_request),Toast.LENGTH_SHORT).show();
				PubTool.handleException(ae,false);
			}catch(Exception ex) {
				Toast.makeText(ActivityMaintain.this,getString(R.string.error)+" : "+ex.toString(),Toast.LENGTH_SHORT).show();
				PubTool.handleException(ex);
			}
		});
		iv_speak_content.setOnTouchListener(PubTool.createScaleAnimationTouchListener(0.9f,0.9f));
		iv_speak_content.setOnClickListener(v->{
			try {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
				startActivityForResult(intent, 1);
			}catch(ActivityNotFoundException ae) {
				Toast.makeText(ActivityMaintain.this,getString(R.string.unable_to_process_request),Toast.LENGTH_SHORT).show();
				PubTool.handleException(ae,false);
			}catch(Exception ex) {
				Toast.makeText(ActivityMaintain.this,getString(R.string.error)+" : "+ex.toString(),Toast.LENGTH_SHORT).show();
				PubTool.handleException(ex);
			}
		});
		btn_nosettime.setOnTouchListener(PubTool.createScaleAnimationTouchListener(0.9f,0.9f));
		btn_nosettime.setOnClickListener(v->{
			// Opens the colour picker with the current value (-1 means default). Request codes 2,
			// 3 and 4 tell onActivityResult whether the choice goes to nosettime, past or future.
			Intent intent=new Intent(this,ActivitySelColor.class);
			intent.putExtra("mode",1);
			intent.putExtra("color",nosettime);
			intent.putExtra("textNo",-1);
			intent.putExtra("text",getString(R.string.default_style));
			startActivityForResult(intent,2);
		});
		btn_past.setOnTouchListener(PubTool.createScaleAnimationTouchListener(0.9f,0.9f));
		btn_past.setOnClickListener(v->{
			Intent intent=new Intent(this,ActivitySelColor.class);
			intent.putExtra("mode",1);
			intent.putExtra("color",past);
			intent.putExtra("textNo",-1);
			intent.putExtra("text",getString(R.string.default_style));
			startActivityForResult(intent,3);
		});
		btn_future.setOnTouchListener(PubTool.createScaleAnimationTouchListener(0.9f,0.9f));
		btn_future.setOnClickListener(v->{
			Intent intent=new Intent(this,ActivitySelColor.class);
			intent.putExtra("mode",1);
			intent.putExtra("color",future);
			intent.putExtra("textNo",-1);
			intent.putExtra("text",getString(R.string.default_style));
			startActivityForResult(intent,4);
		});
		iv_icon.setOnTouchListener(PubTool.createScaleAnimationTouchListener(0.9f,0.9f));
		iv_icon.setOnClickListener(v->{
			// Request code 5 returns the chosen icon number, where -1 means none.
			Intent intent=new Intent(this,ActivitySelIcon.class);
			intent.putExtra("mode",0);
			intent.putExtra("icon",icon);
			startActivityForResult(intent,5);
		});
		iv_icon_zoom.setOnTouchListener(PubTool.createScaleAnimationTouchListener(0.9f,0.9f));
		iv_icon_zoom.setOnClickListener(v->{
			Tool.MyIcon myIcon=Tool.getIcon(this,icon,-1,-1);
			DialogShowImg dsi=new DialogShowImg(this,myIcon.mainImg,myIcon.bgResId);
			dsi.show();
		});
		
		// Turning progress on always starts it as undone (0).
		swh_progress.setOnCheckedChangeListener((v,isChecked)->{
			if(!isNotInUpdate) return;
			
			if(!isChecked){
				progress=-1;
			}else{
				progress=0;
			}
			
			update();
		});
		// Only the checked event acts. The uncheck event from the other radio button is ignored,
		// so each change calls update() once.
		rb_done.setOnCheckedChangeListener((v,isChecked)->{
			if(!isNotInUpdate) return;
			
			if(isChecked){
				progress=1;
				
				update();
			}
		});
		rb_undone.setOnCheckedChangeListener((v,isChecked)->{
			if(!isNotInUpdate) return;
			
			if(isChecked){
				progress=0;
				
				update();
			}
		});
		
		btn_ok.setOnClickListener(v->{
			// OK behaves exactly like back: it tries to save and then leaves or offers to keep
			// editing.
			onBackPressed();
		});
	}
	
	/** 更新栏位及画面，包括显示或隐藏元件、填入预设值；
	 更新期间停用元件的监听处理，避免互相触发。
	 */
	final void update(){
		// The flag is restored after the try, so an exception while redrawing still re-enables the
		// listeners.
		isNotInUpdate=false;
		try {
			updateUiLinkedFields();
			updateUi();
		}catch (Exception e){
			PubTool.handleException(e);
		}
		isNotInUpdate=true;
	}
	private void updateUiLinkedFields(){
		// In edit and copy modes the record is queried on every update(). If it has disappeared,
		// the activity finishes, but this update() still runs updateUi.
		if(mode==1||mode==2){
			List<Noti> notis=DataAccess.createInst(this).selectNoti(id);
			if(notis.size()==0){//可能是在编辑途中被删除
				Toast.makeText(this,getResources().getString(R.string.record_in_editing_ended_with_a_deletion)+"...",Toast.LENGTH_SHORT).show();
				finish();
			}else if(!loadedDataIfUpdCpy){
				Noti noti=notis.get(0);
				this.title=noti.getTitle();
				this.content=noti.getContent();

				this.time=noti.getRefTime();
				this.autoAdd=noti.getRefTimeAutoAdd();
				this.isOn=noti.isOn();
				this.nosettime=noti.getNosettime();
				this.past=noti.getPast();
				this.future=noti.getFuture();
				this.icon=noti.getIcon();
				this.iconCanBeAutoChange=this.icon==-1;
				this.progress=noti.getProgress();
				loadedDataIfUpdCpy=true;
			}
		}
	}
	private void updateUi(){
		try {
			if(mode==0)
				getSupportActionBar().setTitle(getString(R.string.maintain)+"-"+getString(R.string.add));
			else if(mode==1)
				getSupportActionBar().setTitle(getString(R.string.maintain)+"-"+getString(R.string.edit));
			else if(mode==2)
				getSupportActionBar().setTitle(getString(R.string.maintain)+"-"+getString(R.string.copy));

			updateUi_icon();

			// These setText calls fire the TextWatchers, which return early because isNotInUpdate
			// is false. The cursor is then moved to the end.
			et_title.setText(PubTool.replaceStrForShowSingleLine(PubTool.GetEmptyStrIfNullOrOri(title)));
			et_title.setSelection(et_title.getText().length());
			et_content.setText(PubTool.GetEmptyStrIfNullOrOri(content));
			et_content.setSelection(et_content.getText().length());

			// With no time, only the no-time colour button shows. With a time set, the date,
			// auto-extend and past controls appear instead.
			swh_time.setChecked(time!=null);
			if(time==null){
				tv_time.setVisibility(View.GONE);
				tv_auto_add.setVisibility(View.GONE);
				btn_nosettime.setVisibility(View.VISIBLE);
				tv_past.setVisibility(View.GONE);
				btn_past.setVisibility(View.GONE);
				tv_future.setVisibility(View.GONE);
				btn_future.setVisibility(View.GONE);
			}else{
				tv_time.setVisibility(View.VISIBLE);
				tv_time.setText(sdf.format(time));

				tv_auto_add.setVisibility(View.VISIBLE);
				if(autoAdd!=-1){
					// Decodes autoAdd and shows index + 1. For example, 402 shows unit entry 2
					// with "+5".
					int byUnit = (int)(autoAdd%100);
					int times = (int)(autoAdd/100);
					tv_auto_add.setText(getString(R.string.my_notification_automatically_extend)+" ("
						+getResources().getStringArray(R.array.AutoAddTimeUnit)[byUnit]
						+"：+"+(times+1)+")");
				}else{
					tv_auto_add.setText(" · · · ");
				}

				btn_nosettime.setVisibility(View.GONE);
				tv_past.setVisibility(View.VISIBLE);
				btn_past.setVisibility(View.VISIBLE);
				// For a future time, the past and future colour buttons both show. Once the time
				// has passed, the future controls and the past label are hidden, but btn_past
				// stays visible.
				if(time.getTime()>new Date().getTime()){
					tv_future.setVisibility(View.VISIBLE);
					btn_future.setVisibility(View.VISIBLE);
				}else{
					tv_future.setVisibility(View.GONE);
					btn_future.setVisibility(View.GONE);
					tv_past.setVisibility(View.GONE);
				}
			}
			swh_noti.setChecked(isOn);
			// -1 draws the configured default colour and the "default style" label. An explicit
			// colour number draws that swatch with no text.
			if(nosettime==-1){
				btn_nosettime.setBackgroundResource(Tool.getCorlorResId(Tool.getDefaultColorNosettimeNo(this),1));
				btn_nosettime.setText(R.string.default_style);
			}else{
				btn_nosettime.setBackgroundResource(Tool.getCorlorResId(nosettime,1));
				btn_nosettime.setText("");
			}
			if(past==-1){
				btn_past.setBackgroundResource(Tool.getCorlorResId(Tool.getDefaultColorPastNo(this),1));
				btn_past.setText(R.string.default_style);
			}else{
				btn_past.setBackgroundResource(Tool.getCorlorResId(past,1));
				btn_past.setText("");
			}
			if(future==-1){
				btn_future.setBackgroundResource(Tool.getCorlorResId(Tool.getDefaultColorFutureNo(this),1));
				btn_future.setText(R.string.default_style);
			}else{
				btn_future.setBackgroundResource(Tool.getCorlorResId(future,1));
				btn_future.setText("");
			}

			// The switch is set first, then the radio buttons. All of these listeners are muted
			// during update().
			if(progress==-1){
				swh_progress.setChecked(false);
				rg_progress.setVisibility(View.GONE);
			}else{
				swh_progress.setChecked(true);
				rg_progress.setVisibility(View.VISIBLE);
				rb_done.setChecked(progress==1);
				rb_undone.setChecked(progress==0);
			}
		}catch (Exception e){
			PubTool.handleException(e);
		}
	}
	private void updateUi_icon(){
		try {
			// The icon is drawn at the ImageView's layout size. The zoom button shows only when
			// the image does not come from a resource, that is, when mainImgResIdIfFromRes is
			// null.
			Tool.MyIcon myIcon=Tool.getIcon(this,icon,iv_icon.getLayoutParams().width,iv_icon.getLayoutParams().height);
			iv_icon.setImageDrawable(myIcon.mainImg);
			iv_icon.setBackgroundResource(myIcon.bgResId);
			iv_icon_zoom.setVisibility(myIcon.mainImgResIdIfFromRes==null?View.VISIBLE:View.GONE);
		}catch (Exception ex){
			PubTool.handleException(Tool.DefaultLogTag,ex);
		}
	}
	
	@Override protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// time is stored as epoch milliseconds, with -1 standing for null. onRestoreInstanceState
		// maps -1 back to null.
		savedInstanceState.putLong("time",time==null?-1:time.getTime());
		savedInstanceState.putLong("autoAdd",autoAdd);
		savedInstanceState.putLong("progress",progress);
		savedInstanceState.putString("title",title);
		savedInstanceState.putString("content",content);
		savedInstanceState.putBoolean("isOn",isOn);
		savedInstanceState.putInt("nosettime",nosettime);
		savedInstanceState.putInt("past",past);
		savedInstanceState.putInt("future",future);
		savedInstanceState.putInt("icon",icon);
		savedInstanceState.putBoolean("loadedDataIfUpdCpy",loadedDataIfUpdCpy);
		savedInstanceState.putBoolean("iconCanBeAutoChange",iconCanBeAutoChange);
	}
	
	@Override protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs before onResume, so the update() there draws the restored values. The restored
		// loadedDataIfUpdCpy stops a reload from the database from overwriting them.
		time=savedInstanceState.getLong("time")==-1?null:new Date(savedInstanceState.getLong("time"));
		autoAdd=savedInstanceState.getLong("autoAdd");
		progress=savedInstanceState.getLong("progress");
		title=savedInstanceState.getString("title");
		content=savedInstanceState.getString("content");
		isOn=savedInstanceState.getBoolean("isOn");
		nosettime=savedInstanceState.getInt("nosettime");
		past=savedInstanceState.getInt("past");
		future=savedInstanceState.getInt("future");
		icon=savedInstanceState.getInt("icon");
		loadedDataIfUpdCpy=savedInstanceState.getBoolean("loadedDataIfUpdCpy");
		iconCanBeAutoChange=savedInstanceState.getBoolean("iconCanBeAutoChange");
	}
	@Override protected void onResume() {
		super.onResume();
		
		try {
			// After the ad setup, every resume redraws from the fields. This also catches a record
			// deleted while the activity was paused, and shows speech results that arrived without
			// a redraw of their own.
			PubTool.setAD(this, 3f, (ViewGroup) findViewById(R.id.maintain_adView), DataAccess.getConfig_NO_AD_DEADLINE(this),true);
		} catch (Exception e) {
			PubTool.handleException(Tool.DefaultLogTag,e);
		}
		
		update();
	}
	//</editor-fold>
	
	//<editor-fold desc='oc option-menu'>
	//<editor-fold desc='create'>
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.maintain, menu);
		return true;
	}
	//</editor-fold>

	//<editor-fold desc='select'>
	@SuppressLint("NonConstantResourceId")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This local id shadows the record id field.
		int id = item.getItemId();

		switch (id){
			// Home saves the same way back does. The exit menu item finishes without saving.
			case android.R.id.home:
				onBackPressed();
				return true;
				
			case R.id.menu_maintain_exit:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
	//</editor-fold>

	//<editor-fold desc='onActivityResult'>
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dt) {
		super.onActivityResult(requestCode, resultCode, dt);

		// Speech results do not call update(). onActivityResult runs before onResume, whose
		// update() redraws the text and icon, which is why the icon refresh is skipped here.
		if(requestCode==0){
			if(resultCode==RESULT_OK && null!=dt)
			{
				ArrayList<String> txt=dt.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				title=txt.get(0);
				chkThenChgIconIdForTitle(false);
			}
		}else if(requestCode==1){
			if(resultCode==RESULT_OK && null!=dt)
			{
				ArrayList<String> txt=dt.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				content=txt.get(0);
			}
		}else if(requestCode==2){
			// For the colour and icon requests, a missing extra gives -1, which means the default
			// style or no icon. Each branch redraws at once.
			if(resultCode==RESULT_OK && null!=dt)
			{
				nosettime=dt.getIntExtra("color",-1);
				update();
			}
		}else if(requestCode==3){
			if(resultCode==RESULT_OK && null!=dt)
			{
				past=dt.getIntExtra("color",-1);
				update();
			}
		}else if(requestCode==4){
			if(resultCode==RESULT_OK && null!=dt)
			{
				future=dt.getIntExtra("color",-1);
				update();
			}
		}else if(requestCode==5){
			if(resultCode==RESULT_OK && null!=dt)
			{
				icon=dt.getIntExtra("icon",-1);
				// Picking 'no icon' (-1) turns title-based auto-picking back on, and any explicit
				// icon turns it off.
				iconCanBeAutoChange=icon==-1;
				update();
			}
		}
	}
	//</editor-fold>

	//<editor-fold desc='back-pressed'>
	@Override
	public void onBackPressed() {
		// On success, a "saved" toast shows and the activity finishes. On failure, a dialog shows
		// the error and lets the user keep editing or leave without saving.
		TrySaveResult result=trySave();
		if(result.isOk){
			Toast.makeText(this,getResources().getString(R.string.saved),Toast.LENGTH_SHORT).show();
			finish();
		}else{
			AlertDialog.Builder adb=new AlertDialog.Builder(this);
			adb.setTitle(" ");
			adb.setIcon(R.drawable.publib_ic_info);
			adb.setTitle(R.string.data_has_not_been_saved);
			adb.setMessage(PubTool.GetEmptyStrIfNullOrOri(result.errorMsg));
			adb.setPositiveButton(R.string.continue_to_edit,(di,wh)->{
				di.dismiss();
			});
			adb.setNegativeButton(R.string.exit,(di,wh)->{
				finish();
			});
			adb.show();
		}
	}

	private void chkThenChgIconIdForTitle(boolean refreshIcon){
		try{
			if(!iconCanBeAutoChange) return;

			// An empty title returns early and leaves the current icon unchanged.
			String title0 = PubTool.GetEmptyStrIfNullOrOri(title).trim();
			if(title0.length()==0) return;

			// icon is reset first, so a title that does not start with a usable letter clears an
			// earlier letter icon.
			icon=-1;
			// The letter index is the uppercased first character minus 'A'. For example, "buy
			// milk" gives 'B', delta 1, so alphabetIconsId[1]. "3 pm" gives a negative delta and
			// leaves icon at -1.
			int delta=title0.substring(0,1).toUpperCase().charAt(0)-'A';
			if(delta>=0&&delta<Tool.alphabetIconsId.length){
				icon=Tool.alphabetIconsId[delta];
			}

			if(refreshIcon) updateUi_icon();
		}catch (Exception ex){
			PubTool.handleException(Tool.DefaultLogTag,ex);
		}
	}

	/**
	 * Carries the save outcome to onBackPressed. isOk is false only when an exception was caught
	 * in a save branch.
	 */
	class TrySaveResult{
		boolean isOk;
		String errorMsg;
	}
	
	/**
	 * 保存資料並刷新該筆的通知及行事曆
	 */
	private TrySaveResult trySave(){
		TrySaveResult tsr=new TrySaveResult();
		tsr.isOk=true;

		if (mode == 0 || mode == 2) {
			try {
				// Validation runs before any database write, so an empty title leaves the store
				// untouched.
				checkInputThrowError();

				// Copy mode (2) also adds a new record. The returned Noti carries the new id used
				// for the notification and the result.
				Noti noti = DataAccess.createInst(this).addNoti(title, content, time, isOn, nosettime, past, future, icon, autoAdd,progress);
	
				// If the sort setting is on, all active notifications are rebuilt so their order
				// holds; otherwise only this one is shown. A new record that is off has nothing to
				// cancel.
				if(isOn){
					if(DataAccess.getConfig_SORT_STATUSBAR_NOTI(this)){
						Tool.refreshAllOnNotification(this,false);
					}else{
						Tool.showNotification(this,noti);
					}
				}
				//同步刷行事曆
				Tool.syncCalOneDateIfNeedAsync(this,noti);
				
				Intent it = new Intent();
				// The caller can tell an add ("add_id") from an edit ("update_id") by the extra's
				// key.
				it.putExtra("add_id", noti.getId());
				it.putExtra("isOn", isOn);
				setResult(RESULT_OK, it);
			} catch (Exception e) {
				tsr.isOk = false;
				tsr.errorMsg = getResources().getString(R.string.error) + "：" + e.toString();
				// Validation failures (SuperBearException) are passed to handleException with
				// false, and all other exceptions with true.
				PubTool.handleException(e, !(e instanceof SuperBearException));
			}
		} else if (mode == 1) {
			try {
				checkInputThrowError();
				
				// The old record is read before the update so the calendar sync gets both the old
				// and the new version.
				Noti noti_old=DataAccess.createInst(this).selectNotiSingle(id);

				Noti noti = DataAccess.createInst(this).updateNoti(id, title, content, time, isOn, nosettime, past, future, icon, autoAdd,progress);
				
				if(isOn){
					if(DataAccess.getConfig_SORT_STATUSBAR_NOTI(this)){
						Tool.refreshAllOnNotification(this,false);
					}else{
						Tool.showNotification(this,noti);
					}
				}else{
					// Turning a record off removes its status-bar notification by record id.
					Tool.cancelNotification(this,id);
				}
				//同步刷行事曆
				Tool.syncCalOneDateIfNeedAsync(this,noti_old,noti);
				
				Intent it = new Intent();
				it.putExtra("update_id", id);
				it.putExtra("isOn", isOn);
				setResult(RESULT_OK, it);
			} catch (Exception e) {
				tsr.isOk = false;
				tsr.errorMsg = getResources().getString(R.string.error) + "：" + e.toString();
				PubTool.handleException(e, !(e instanceof SuperBearException));
			}
		}
		
		return tsr;
	}
	
	private void checkInputThrowError()throws SuperBearException{
		String errFields="";
		// Only the title is required. The error names the field by the label text of tv_title.
		if(PubTool.GetEmptyStrIfNullOrOri(title).trim().length()==0) errFields+="["+tv_title.getText()+"]";
		
		if(errFields.length()>0) throw new SuperBearException(
			getResources().getString(R.string.invalid_input)+"："+errFields
		){
			@NonNull
			@Override
			public String toString(){
				return this.getMessage();
			}
		};
	}

	Date getTimeFromSetting(){
		int val=DataAccess.getConfig_ADD_NEW_NOTI_DEFAULT_TIME(this);
		return getTimeFromId(val);
	}
	Date getTimeFromId(int id){
		Calendar calendar;
		// Id 0 means no time. Ids 1 to 4 build a Calendar through
		// PubTool.getCalendarFromTodayNoTimeThenAdd, with hour arguments 8, 12, 16 and 20. Any
		// other id throws.
		if(id==0){
			calendar=null;
		}else if(id==1){
			calendar=PubTool.getCalendarFromTodayNoTimeThenAdd(1,8,0,0);
		}else if(id==2){
			calendar=PubTool.getCalendarFromTodayNoTimeThenAdd(1,12,0,0);
		}else if(id==3){
			calendar=PubTool.getCalendarFromTodayNoTimeThenAdd(1,16,0,0);
		}else if(id==4){
			calendar=PubTool.getCalendarFromTodayNoTimeThenAdd(1,20,0,0);
		}else{
			throw new RuntimeException("no such case!");
		}
		
		return calendar==null?null:calendar.getTime();
	}
	//</editor-fold>
	//</editor-fold>
}
