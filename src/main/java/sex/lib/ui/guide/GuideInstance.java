/*
 * Shows one-at-a-time guide overlays that point out registered views in a BaseActivity, and
 * remembers in SharedPreferences which guides were shown. addToStack waits for a target view's
 * first real layout, then records its size and window position in allData; it also records it in
 * dataBasePreLoad unless the guide's shown flag is set. trigger moves the requested preloaded
 * entries into dataBaseTriggered and offers them to addOverlay in enum-ordinal order. addOverlay
 * builds the overlay on a background thread and attaches it to context.system on the UI thread.
 * currentGuide lets only the first of them appear; dismiss marks it shown, fades it out and then
 * offers the remaining triggered guides again.
 */
package sex.lib.ui.guide;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;

import sex.R;
import sex.lib.BaseActivity;
import sex.lib.activity.ViewManager;
import sex.lib.ui.params.CoordinatorParams;
import sex.lib.ui.params.FrameParams;
import sex.lib.ui.params.LinearParams;
import sex.lib.ui.text.AppText;

public class GuideInstance {

	/**
	 * One shared instance, so recorded and queued guides outlive any single activity until they
	 * are dismissed or overwritten.
	 */
	private static final GuideInstance instance = new GuideInstance();
	/**
	 * Guides requested by trigger that are still waiting or on screen; dismiss removes an entry,
	 * and so does addOverlay when the call it receives is unusable.
	 */
	private HashMap<GuideType, Data> dataBaseTriggered = new HashMap<>();
	/**
	 * Recorded guides whose shown flag was false when they were recorded or that recycleFromStack
	 * put back; trigger can only queue entries from here.
	 */
	private HashMap<GuideType, Data> dataBasePreLoad = new HashMap<>();
	/**
	 * Every recorded guide, including ones already shown, so that isAdded and recycleFromStack
	 * still find them.
	 */
	private HashMap<GuideType, Data> allData = new HashMap<>();
	/**
	 * Guide currently on screen; while it is non-null, addOverlay ignores new requests unless
	 * ignoreQueue is true.
	 */
	private Data currentGuide;
	private static final long ANIM = 300;
	/**
	 * View id of the overlay root; dismiss looks it up in context.system to see whether the
	 * overlay is still attached.
	 */
	private static final int GUIDE_LAYOUT = 5641848;
	private static final int FRAME = 22424322;
	/**
	 * Added to ID to give id-less targets a unique id, so the first such view gets ID + 1 and the
	 * next ID + 2.
	 */
	private int counter;
	private static final int ID=2121219;
	/**
	 * Blocks a second dismiss while the fade-out runs; it is cleared in the animation's end
	 * callback, or at once when there is nothing to fade.
	 */
	private boolean dismissing;
	/**
	 * Root built by guideLine for the current guide; it is assigned on the worker thread in
	 * addOverlay and read by dismiss.
	 */
	private ViewGroup templateView;
	
	

	private GuideInstance() {
	}

	public static GuideInstance getInstance() {
		return instance;
	}

	/**
	 * True once the layout listener has recorded the type, whether or not that guide was already
	 * shown.
	 */
	public boolean isAdded(GuideType type){
		return allData.containsKey(type);
	}

	
	/**
	 * Calls with any null argument do nothing. A later call for the same type overwrites the
	 * stored Data once the new layout pass arrives.
	 */
	public void addToStack(final View view, final BaseActivity context,final GuideType type) {
		if(view!=null&&context!=null&&type!=null){
			// The target needs a positive id so the overlay can later find it with findViewById
			// and forward a click to it.
			if(view.getId()<=0)
				view.setId(++counter+ID);
			view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					try {
						int w = view.getMeasuredWidth();
						int h = view.getMeasuredHeight();
						// Early layout passes can report zero size; recording waits for a real
						// measurement.
						if (w > 0 && h > 0){
							// The listener removes itself first, so each addToStack call records
							// at most one position.
							view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							int[] pos = new int[2];
							view.getLocationInWindow(pos);
							// Window coordinates include the status bar unless the activity is
							// both material and in full-screen mode, so y is shifted into the
							// overlay's space.
							if(!context.isMaterial||!context.fullScreenModeStatus)
								pos[1]-=context.getStatusBarSize();
							switch (type){
								case MAIN_GAMES:
								// Overrides x for this type; for example a screen width of 1080,
								// big = 48 and toPx(125) = 375 give 1080 - 48 - 375 = 657.
								pos[0]=(int)(context.dimen[0]-context.big-context.toPx(125));
								break;
								case MAIN_GROUP:
									pos[0]=context.big;
									break;
							}
							// The type is stored by name, so detail and dismiss map it back to the
							// enum by comparing names.
							final Data data=new Data(type.name(), new Data().new Param(w,h,pos[0],pos[1]),view.getId());
								// Guides already shown are still kept in allData so
								// recycleFromStack can queue them again.
								if(!hasShown(type,context))
									dataBasePreLoad.put(type, data);
								allData.put(type, data);

						}
					} catch (Throwable a) {a.printStackTrace();}
				}
			});
		}
	}

	/**
	 * Runs after a 200 ms delay. Requested types that are not in dataBasePreLoad, because they
	 * were shown or not yet laid out, are skipped without notice.
	 */
	public void trigger(final BaseActivity context,final GuideType ... types){
		context.postDelayed(new Runnable() {
			@Override
			public void run() {
				for(GuideType ex:dataBasePreLoad.keySet())
					for (GuideType type:types)
						if(type==ex)
							dataBaseTriggered.put(ex,dataBasePreLoad.get(ex));

				// Entries left over from earlier triggers are offered again here as well, not only
				// the types just requested.
				if(dataBaseTriggered.size()>0) {
					ArrayList<GuideType> list=new ArrayList<>(dataBaseTriggered.keySet());
					// Ordinal order means the earliest-declared enum constant appears first; the
					// others stay queued because addOverlay sets currentGuide synchronously.
					Collections.sort(list, new Comparator<GuideType>() {
						@Override
						public int compare(GuideType lhs, GuideType rhs) {
							return Double.compare(lhs.ordinal(), rhs.ordinal());
						}
					});
					for (GuideType type : list)
						addOverlay(type, context, false);
				}
			}
		}, 200);
	}
	
	/**
	 * When the context, its system container or the queued Data is missing, the type is dropped
	 * from the queue rather than retried.
	 */
	private void addOverlay(final GuideType type, final BaseActivity context,boolean ignoreQueue) {
		if(context!=null&&context.system!=null&&type!=null&&dataBaseTriggered.get(type)!=null){
			if (ignoreQueue||currentGuide==null) {
				// Set before the thread starts, so the next types in the same trigger loop see a
				// guide in progress and are skipped.
				currentGuide = dataBaseTriggered.get(type);
				new Thread() {
					@Override
					public void run() {
						super.run();
						templateView=guideLine(context,currentGuide);
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Activities implementing CallBack learn which guide is about to
								// appear before its view is attached.
								if(context instanceof CallBack)
									((CallBack)context).onSelect(type);
								context.system.addView(templateView);
								// Posted so the fade-in starts after the view has been added;
								// guideLine leaves the root at alpha 0.
								context.system.post(new Runnable() {
									@Override
									public void run() {
										templateView.animate().setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator()).alpha(1);
									}
								});
							}
						});

					};
				}.start();
			}
		}else
		dataBaseTriggered.remove(type);
	}
	


	/**
	 * Stacks a full-screen dim layer drawn by circle and the text row from detail in one frame; a
	 * tap anywhere on it dismisses the guide.
	 */
	private ViewGroup guideLine(final BaseActivity context, final Data data) {
		FrameLayout root = new FrameLayout(context);
		root.setId(GUIDE_LAYOUT);
		root.setLayoutParams(CoordinatorParams.get(MATCH_PARENT, MATCH_PARENT));
		if(context.isMaterial)
			root.setElevation(150);
		root.addView(circle(true,context, data, context.parseColor(R.color.guide_overlay)));
		root.addView(detail(context, data));
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {dismiss(context);
				}
		});
		root.setAlpha(0);
		return root;
	}

	


	/**
	 * Falls back to MAIN_GAMES if no constant matches the stored name. Example: screen height
	 * 1920, target y 300, height 100 and medium 16 give 300 < 960, so top = 300 + 100 + 16 = 416.
	 */
	private View detail(BaseActivity context, Data data) {
		GuideType type = GuideType.MAIN_GAMES;
		for (GuideType item : type.getDeclaringClass().getEnumConstants())
			if (item.name().equals(data.type))
				type = item;
		// text goes below the target in the upper half of the screen, above it otherwise
		int top = (int) ((1.0f * context.dimen[1] / 2 > data.params
				.getCoordinate_Y()) ? data.params.getCoordinate_Y()
				+ data.params.getHeight() + context.medium : data.params
				.getCoordinate_Y() - data.params.getHeight() - context.medium);
		
		// Per-type nudges to top; types not listed, such as MAIN_GAMES or STATICS, keep the
		// computed value.
		switch (type) {
		case MAIN_STATICS:
		case SETTING_CARDS:
		case SETTING_TIME:
			top -= context.toPx(45);
			break;
		case MAIN_START:
		case MAIN_GROUP:
			top +=context.toPx(35);
			break;
		case GROUP_SELECT:
		case PROFILE_EDIT:
		case PROFILE_MESSAGE:
		case PROFILE_SHARE:
		case PROFILE_SUGGEST:
			top += context.toPx(20);
			break;
		case MAIN_SETTING:
		case MAIN_PROFILE:
			top -= context.toPx(35);
			break;
		default:
			break;
		}
		// Horizontal row: the text takes the remaining width through its weight of 1, and the
		// close icon sits at its end.
		LinearLayout layout = new LinearLayout(context);
		if(context.isMaterial)
			layout.setElevation(context.margin);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		// The top margin adds medium again, so the row starts medium below the computed top.
		layout.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT,
				new int[]{context.medium, top + context.medium, context.medium, 0},
				Gravity.CENTER_HORIZONTAL));
		layout.addView(text(context, type));
		layout.addView(icon(context));
		return layout;
	}

	

	/**
	 * Square the size of the toolbar, drawn at half scale around its centre.
	 */
	private View icon(BaseActivity context) {
		View icon = new View(context);
		icon.setLayoutParams(LinearParams.get(context.toolbar_size,
				context.toolbar_size, Gravity.CENTER_VERTICAL));
		icon.setScaleY(0.5f);
		icon.setScaleX(0.5f);
		icon.setBackgroundResource(R.drawable.ic_close);
		return icon;
	}

	/**
	 * The text stays at 16 dp, and an AbsoluteSizeSpan set in dip units shrinks part of it to 12
	 * dp. Types with an empty title show only their description.
	 */
	private View text(BaseActivity context, GuideType type) {
		AppText txt = new AppText(context);
		txt.setMaxLines(10);
		txt.setTextColor(Color.WHITE);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		txt.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		txt.setLayoutParams(LinearParams.get(0, WRAP_CONTENT, 1.0f,Gravity.CENTER_VERTICAL));
		SpannableString spanString;
		if(type.getTitle().length()>0){
			String text = type.getTitle()+"\n"+type.getDescription();
			spanString = new SpannableString(text);
			// The span starts at the newline, so only the description shrinks and the title keeps
			// 16 dp.
			spanString.setSpan(new AbsoluteSizeSpan(12,true),text.indexOf("\n"),text.length(),0);
			txt.setText(spanString);
		}else{
			spanString = new SpannableString(type.getDescription());
			spanString.setSpan(new AbsoluteSizeSpan(12,true),0,spanString.length(),0);
			txt.setText(spanString);
		}
		return txt;
	}

	/**
	 * Returns true only when the guide on screen was still queued and has now been marked shown.
	 * It returns false while a dismissal is running or when nothing matching is queued.
	 */
	public boolean dismiss(final ViewManager context) {
		if(!dismissing) {
			dismissing=true;
			boolean status = true;
			if (currentGuide != null&& templateView!=null&&currentGuide.type != null) {
				GuideType type = GuideType.MAIN_GAMES;
				for (GuideType item : type.getDeclaringClass().getEnumConstants())
					if (item.name().equals(currentGuide.type))
						type = item;
				// Removing the guide from both maps keeps later triggers from showing it again
				// until recycleFromStack re-queues it.
				if (dataBaseTriggered.containsKey(type)){
					dataBaseTriggered.remove(type);
					if (dataBasePreLoad.containsKey(type))
						dataBasePreLoad.remove(type);
					// Writes the same GuideType_<NAME> key that hasShown reads, so addToStack no
					// longer preloads this guide.
					BaseActivity.db(context).edit().putBoolean(GuideType.class.getSimpleName()+"_"+type.name(), true).apply();
				}
				else
					status = false;
			}else
				status = false;

			// Fades only when the overlay is still attached to context.system; otherwise the state
			// is reset immediately and no next guide is started.
			if (templateView != null && context.system != null && context.system.findViewById(GUIDE_LAYOUT) != null)
				YoYo.with(Techniques.FadeOut).duration(ANIM).onEnd(new YoYo.AnimatorCallback() {
					@Override
					public void call(Animator animator) {
						if(context.system!=null)
						context.system.removeView(templateView);
						// The removed overlay holds the activity, so the singleton lets it go.
						templateView = null;
						currentGuide = null;
						if (dataBaseTriggered.size() > 0) {
							ArrayList<GuideType> list=new ArrayList<>(dataBaseTriggered.keySet());
							Collections.sort(list, new Comparator<GuideType>() {
								@Override
								public int compare(GuideType lhs, GuideType rhs) {
									return Double.compare(lhs.ordinal(), rhs.ordinal());
								}
							});
							// Chains to the next queued guide in ordinal order; addOverlay shows
							// only the first of them because it sets currentGuide.
							for(GuideType type:list)
								addOverlay(type,(BaseActivity) context,false);
						}
						dismissing=false;
					}
				}).playOn(templateView);
			else {
				dismissing=false;
				currentGuide = null;
			}
			return status;
		}
		return false;
	}
	

	/**
	 * Target record: the type name, the view id used to forward clicks, and the Param geometry in
	 * overlay coordinates. Param is an inner class, so creating one needs an enclosing Data, as in
	 * new Data().new Param(...).
	 */
	private class Data {
		int id;
		String type;
		Data.Param params;

		public Data() {
		}

		private Data(String type, Data.Param params,int id) {
			this.id=id;
			this.type = type;
			this.params = params;
		}

		/**
		 * Width, height and top-left position of the target as recorded by addToStack.
		 */
		private class Param {
			private int width;
			private int height;
			private int coordinate_X;
			private int coordinate_Y;

			public Param(int width_, int height_, int coordinate_X_,
						 int coordinate_Y_) {
				this.width = width_;
				this.height = height_;
				this.coordinate_X = coordinate_X_;
				this.coordinate_Y = coordinate_Y_;
			}

			public int getWidth() {
				return width;
			}

			public void setWidth(int width_) {
				this.width = width_;
			}

			public int getHeight() {
				return height;
			}

			public void setHeight(int height_) {
				this.height = height_;
			}

			public int getCoordinate_X() {
				return coordinate_X;
			}

			public void setCoordinate_X(int coordinate_X_) {
				this.coordinate_X = coordinate_X_;
			}

			public int getCoordinate_Y() {
				return coordinate_Y;
			}

			public void setCoordinate_Y(int coordinate_Y_) {
				this.coordinate_Y = coordinate_Y_;
			}
		}
	}

	/**
	 * With fullScreen set, the view is a square one screen-width wide, scaled by two. Otherwise it
	 * is 1.5 times the target with a click handler. Either way the margins centre it on the
	 * target.
	 */
	private View circle(boolean fullScreen, final BaseActivity context,final Data data, int color) {

		float lengthX = data.params.getWidth();
		float lengthY = data.params.getHeight();
		int x = data.params.getCoordinate_X();
		int y = data.params.getCoordinate_Y();
		float dXW;
		float dYH;

		if(fullScreen){
			dXW=context.dimen[0];
			dYH=context.dimen[0];
		}else{
			dYH=lengthY*1.5f;
			dXW=lengthX*1.5f;
		}

		AppGuide circle = new AppGuide(context,lengthX, lengthY, dXW, dYH, fullScreen);

		if(context.isMaterial){
		if (fullScreen)
				circle.setElevation(context.line);
			else
				circle.setElevation(context.tiny);
		}

		// Left margin = x - dXW/2 + w/2; for example x = 100, w = 200 and dXW = 1080 give 100 -
		// 540 + 100 = -340, which puts the view's centre at the target's centre, 200.
		circle.setLayoutParams(FrameParams.get((int) dXW, (int) dYH,new int[]{(int) (x - dXW / 2 + lengthX / 2), (int) (y
				- dYH / 2 + lengthY / 2), 0, 0}));

		circle.setBackgroundDrawable(create(fullScreen, circle.isRect(), color));
		
		if(fullScreen){
			circle.setScaleX(2f);
			circle.setScaleY(2f);
		}else
		{
			circle.setId(FRAME);
			// Forwards the tap to the real target through its stored id, then closes the guide.
			circle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(context.system!=null)
					  if(data.id>0)
						context.findViewById(data.id).performClick();
					dismiss(context);
				}
			});
	}

	return circle;
  }

	/**
	 * Uses a rectangle only when outerHole is true and fullScreen is false, and an oval in every
	 * other case; both branches apply the same colour.
	 */
	private Drawable create(boolean fullScreen, boolean outerHole, int color) {
		ShapeDrawable holeDrawable = new ShapeDrawable();
		if (outerHole && !fullScreen)
			holeDrawable.setShape(new RectShape());
		else
			holeDrawable.setShape(new OvalShape());

		if (fullScreen)
			holeDrawable.getPaint().setColor(color);
		else
			holeDrawable.getPaint().setColor(color);
		return holeDrawable;
	}

	/**
	 * Implemented by an activity to hear which guide is about to be shown.
	 */
	public interface CallBack {
		void onSelect(GuideType type);
	}

	/**
	 * Reads the GuideType_<NAME> flag and treats a missing key as not shown.
	 */
	private boolean hasShown(GuideType type, Context context){
		 return BaseActivity.db(context).getBoolean(GuideType.class.getSimpleName()+"_"+type.name(),false);
	}

	/**
	 * Resets the shown flags without touching the in-memory maps; the guides are preloaded again
	 * the next time addToStack records them.
	 */
	public void remove(BaseActivity context,GuideType ... types){
		SharedPreferences.Editor ed= BaseActivity.db(context).edit();
		for(GuideType type:types)
			ed.putBoolean(GuideType.class.getSimpleName()+"_"+type.name(),false);
		ed.apply();
	}

	/**
	 * Puts recorded guides back into dataBasePreLoad whatever their shown flag; null types and
	 * types never recorded are skipped.
	 */
	public void recycleFromStack(GuideType ... types){
		for(GuideType type:types) {
			if(type!=null) {
				Data data = allData.get(type);
				if (data != null)
					dataBasePreLoad.put(type, data);
			}
		}
	}

	/**
	 * Static, so it works without the instance: it deletes the shown key of every GuideType
	 * constant in one batch.
	 */
	public static void clear(Context context){
		SharedPreferences.Editor ed= BaseActivity.db(context).edit();
		for (GuideType type:new ArrayList<>(EnumSet.allOf(GuideType.class)))
			if(type!=null)
		    ed.remove(GuideType.class.getSimpleName()+"_"+type.name());
		ed.apply();
	}


	/**
	 * Each constant holds a title and a description, and some titles are empty. Declaration order
	 * decides which queued guide appears first, and the setters change the shared constants for
	 * the whole process.
	 */
	public enum GuideType {
		MAIN_SETTING("\u062a\u0646\u0638\u06cc\u0645\u0627\u062a","\u062f\u0631 \u0627\u06cc\u0646 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0632\u0645\u0627\u0646 \u06cc\u0627\u062f\u0622\u0648\u0631\u06cc \u062c\u0647\u062a \u06cc\u0627\u062f\u06af\u06cc\u0631\u06cc \u0648 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0645\u0631\u0628\u0648\u0637 \u0628\u0647 \u062a\u0639\u062f\u0627\u062f \u06a9\u0644\u0645\u0647\u200f\u0627\u06cc \u06a9\u0647 \u062f\u0631 \u06cc\u06a9 \u0631\u0648\u0632 \u0622\u0645\u0648\u0632\u0634 \u062f\u0627\u062f\u0647 \u062e\u0648\u0627\u0647\u062f \u0634\u062f\u060c \u0627\u0646\u062c\u0627\u0645 \u0645\u06cc\u200e\u0634\u0648\u062f."),
		MAIN_STATICS("\u06af\u0632\u0627\u0631\u0634\u200e\u0647\u0627\u06cc \u0648\u0636\u0639\u06cc\u062a\u200e \u0639\u0645\u0644\u06a9\u0631\u062f\u06cc","\u062f\u0631 \u0627\u06cc\u0646 \u0628\u062e\u0634 \u062f\u0631 \u062e\u0635\u0648\u0635 \u06a9\u0644\u0645\u0627\u062a \u062e\u0648\u0627\u0646\u062f\u0647 \u0634\u062f\u0647\u060c \u06a9\u0644\u0645\u0627\u062a \u062e\u0648\u0627\u0646\u062f\u0647 \u0646\u0634\u062f\u0647 \u0648 \u0648\u0636\u0639\u06cc\u062a \u0642\u0631\u0627\u0631\u06af\u06cc\u0631\u06cc \u06a9\u0644\u0645\u0647 \u062f\u0631 \u062d\u0627\u0641\u0638\u0647 \u06a9\u0648\u062a\u0627\u0647 \u0645\u062f\u062a\u060c \u0645\u06cc\u0627\u0646 \u0645\u062f\u062a \u0648 \u0628\u0644\u0646\u062f \u0645\u062f\u062a \u0627\u0637\u0644\u0627\u0639\u200e\u0631\u0633\u0627\u0646\u06cc \u0634\u062f\u0647 \u0627\u0633\u062a."),
		MAIN_PROFILE("\u067e\u0631\u0648\u0641\u0627\u06cc\u0644 \u06a9\u0627\u0631\u0628\u0631\u06cc","\u0628\u0631\u0627\u06cc \u0645\u0634\u0627\u0647\u062f\u0647 \u0648 \u062a\u06a9\u0645\u06cc\u0644 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u06a9\u0627\u0631\u0628\u0631\u06cc\u060c \u067e\u06cc\u0627\u0645\u200e\u0647\u0627\u06cc \u0634\u062e\u0635\u06cc\u060c \u062f\u0639\u0648\u062a \u0627\u0632 \u062f\u0648\u0633\u062a\u0627\u0646 \u0648 \u067e\u06cc\u0634\u0646\u0647\u0627\u062f \u06a9\u0644\u0645\u0647 \u062c\u062f\u06cc\u062f \u0628\u0647 \u0627\u06cc\u0646 \u0628\u062e\u0634 \u0645\u0631\u0627\u062c\u0639\u0647 \u0641\u0631\u0645\u0627\u06cc\u06cc\u062f."),
		MAIN_START("\u0634\u0631\u0648\u0639 \u0641\u0631\u0627\u06cc\u0646\u062f \u06cc\u0627\u062f\u06af\u06cc\u0631\u06cc","\u0628\u0631\u0627\u06cc \u06cc\u0627\u062f\u06af\u06cc\u0631\u06cc \u06a9\u0644\u0645\u0627\u062a \u062c\u062f\u06cc\u062f \u0648 \u0645\u0631\u0648\u0631 \u06a9\u0644\u0645\u0627\u062a \u0642\u0628\u0644\u06cc \u0628\u0647 \u0627\u06cc\u0646 \u0628\u062e\u0634 \u0648\u0627\u0631\u062f \u0634\u0648\u06cc\u062f"),
		MAIN_GROUP("\u0634\u0631\u0648\u0639 \u0641\u0631\u0627\u06cc\u0646\u062f \u06cc\u0627\u062f\u06af\u06cc\u0631\u06cc","\u0628\u0631\u0627\u06cc \u06cc\u0627\u062f\u06af\u06cc\u0631\u06cc \u06a9\u0644\u0645\u0627\u062a \u062c\u062f\u06cc\u062f \u0648 \u0645\u0631\u0648\u0631 \u06a9\u0644\u0645\u0627\u062a \u0642\u0628\u0644\u06cc \u0628\u0631 \u0627\u0633\u0627\u0633 \u067e\u0627\u06cc\u0647 \u062a\u062d\u0635\u06cc\u0644\u06cc \u0628\u0647 \u0627\u06cc\u0646 \u0628\u062e\u0634 \u0648\u0627\u0631\u062f \u0634\u0648\u06cc\u062f"),
		MAIN_GAMES("\u0628\u0627\u0632\u06cc\u200e\u0647\u0627","\u0628\u0627\u0632\u06cc\u200e\u0647\u0627\u06cc \u0645\u062a\u0646\u0648\u0639\u06cc \u0628\u0631\u0627\u06cc \u06cc\u0627\u062f\u06af\u06cc\u0631\u06cc \u0632\u0628\u0627\u0646 \u062f\u0631 \u0627\u06cc\u0646 \u0628\u062e\u0634 \u0637\u0631\u0627\u062d\u06cc \u0634\u062f\u0647 \u0627\u0633\u062a. \u06af\u0632\u06cc\u0646\u0647\u200e\u0647\u0627 \u0631\u0627 \u0628\u0627 \u0627\u0646\u06af\u0634\u062a \u0628\u0647 \u0645\u062d\u0644 \u062f\u0631\u0633\u062a \u062c\u0648\u0627\u0628\u200e\u0647\u0627 \u0628\u06a9\u0634\u06cc\u062f."),
		SETTING_TIME("","\u062f\u0631 \u0627\u06cc\u0646 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0632\u0645\u0627\u0646 \u06cc\u0627\u062f\u0622\u0648\u0631\u06cc \u062c\u0647\u062a \u06cc\u0627\u062f\u06af\u06cc\u0631\u06cc \u0627\u0646\u062c\u0627\u0645 \u0645\u06cc\u200e\u0634\u0648\u062f."),
		SETTING_CARDS("","\u062f\u0631 \u0627\u06cc\u0646 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0645\u0631\u0628\u0648\u0637 \u0628\u0647 \u062a\u0639\u062f\u0627\u062f \u06a9\u0644\u0645\u0647\u200f\u0627\u06cc \u06a9\u0647 \u062f\u0631 \u06cc\u06a9 \u0631\u0648\u0632 \u0622\u0645\u0648\u0632\u0634 \u062f\u0627\u062f\u0647 \u062e\u0648\u0627\u0647\u062f \u0634\u062f\u060c \u0627\u0646\u062c\u0627\u0645 \u0645\u06cc\u200e\u0634\u0648\u062f."),
		GROUP_SELECT("","\u0622\u0645\u0648\u0632\u0634 \u0645\u0631\u0628\u0648\u0637 \u0628\u0647 \u0647\u0631 \u062f\u0631\u0633 \u062f\u0631 \u0647\u0631 \u067e\u0627\u06cc\u0647 \u0631\u0627 \u0627\u0632 \u0627\u06cc\u0646\u062c\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f"),
		STATICS("\u06af\u0632\u0627\u0631\u0634\u200e\u0647\u0627\u06cc \u0648\u0636\u0639\u06cc\u062a\u200e \u0639\u0645\u0644\u06a9\u0631\u062f\u06cc","\u06af\u0632\u0627\u0631\u0634\u200e\u0647\u0627\u06cc \u0648\u0636\u0639\u06cc\u062a \u0639\u0645\u0644\u06a9\u0631\u062f\u06cc \u062e\u0648\u062f \u0631\u0627 \u062f\u0631 \u0627\u06cc\u0646 \u0628\u062e\u0634 \u0645\u0634\u0627\u0647\u062f\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f"),
		PROFILE_SUGGEST("","\u0628\u0631\u0627\u06cc \u067e\u06cc\u0634\u0646\u0647\u0627\u062f \u06a9\u0644\u0645\u0647 \u062c\u062f\u06cc\u062f \u06cc\u0627 \u0628\u0627\u0632\u062e\u0648\u0627\u0646\u06cc \u06a9\u0644\u0645\u0627\u062a \u067e\u06cc\u0634\u0646\u0647\u0627\u062f\u06cc \u0642\u0628\u0644\u06cc \u0628\u0647 \u0627\u06cc\u0646 \u0628\u062e\u0634 \u0645\u0631\u0627\u062c\u0639\u0647 \u0641\u0631\u0645\u0627\u06cc\u06cc\u062f."),
		PROFILE_EDIT("","\u0628\u0631\u0627\u06cc \u0645\u0634\u0627\u0647\u062f\u0647 \u0648 \u062a\u06a9\u0645\u06cc\u0644 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u06a9\u0627\u0631\u0628\u0631\u06cc \u0628\u0647 \u0627\u06cc\u0646 \u0628\u062e\u0634 \u0645\u0631\u0627\u062c\u0639\u0647 \u0641\u0631\u0645\u0627\u06cc\u06cc\u062f."),
		PROFILE_MESSAGE("","\u0628\u0631\u0627\u06cc \u0645\u0634\u0627\u0647\u062f\u0647 \u067e\u06cc\u0627\u0645\u200e\u200e\u0647\u0627 \u062e\u0648\u062f \u0628\u0647 \u0627\u06cc\u0646 \u0628\u062e\u0634 \u0645\u0631\u0627\u062c\u0639\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f."),
		PROFILE_SHARE("","\u0628\u0631\u0627\u06cc \u062f\u0639\u0648\u062a \u062f\u0648\u0633\u062a\u0627\u0646 \u0628\u0647 \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u0627\u062a\u0648\u062f \u0628\u0647 \u0627\u06cc\u0646 \u0628\u062e\u0634 \u0645\u0631\u0627\u062c\u0639\u0647 \u0641\u0631\u0645\u0627\u06cc\u06cc\u062f.");
		private String title;
		private String description;

		private GuideType(String title, String description) {
			this.title = title;
			this.description = description;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
	}

}
