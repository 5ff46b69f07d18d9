/*
 * Feeds a RecyclerView from one mixed list of objects, choosing a row layout by each item's
 * runtime class: section titles, ad slots, single tiles, three-tile and two-tile grids, and one
 * horizontal carousel. getItemViewType maps an item to a number, onCreateViewHolder inflates and
 * sizes the matching holder, and onBindViewHolder casts the item at that position and fills the
 * holder. Most tile clicks go to the HomeListingListener set through setClickHandler, while
 * two-tile clicks open content through HomeActivity.instance and then notify the
 * OnCategoryActionListener. The carousel holder, its adapter and the two ad views are kept in
 * fields and reused across binds, so each is built once per adapter.
 */
package com.ixtania.myplay.activity.ui.listing;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.BrowsePlaylistContent;
import com.ixtania.myplay.activity.data.dao.ixtania.BrowseRecommendedPlaylist;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.ads.model.AdUnit;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.ui.widgets.TitleTextView;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.carousal.RecyclerViewPager;

import java.util.ArrayList;
import java.util.List;

public class PlaylistCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Activity activity;
	private List<Object> items;
	private ImageLoader imageLoader;
	private HomeListingListener clickHandler;
	private OnCategoryActionListener actionListener;
	private AdManager adManager;
	/**
	 * Ad containers cached per unit by setupAdView; the same view is moved into whichever matching
	 * ad row is bound next, so a banner is requested only once per unit.
	 */
	private RelativeLayout playlistAdView, largeAdView;	
	
	/**
	 * Notified after a tap on a two-tile row has tried to open content.
	 */
	public static interface OnCategoryActionListener{
		void onPlaylistOpened();
	}
	
	public PlaylistCategoryAdapter(Activity activity,
			List<Object> items,boolean isAdVisible) {
		this.activity = activity;
		// Copied into a new list because updateItems removes and appends in place; later changes
		// to the caller's list do not reach this adapter.
		this.items = new ArrayList<>(items);
		imageLoader = ImageLoader.getInstance(activity);
		adManager  = AdManager.getInstance(activity);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getMetrics(displayMetrics);
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		int widthPixels = displayMetrics.widthPixels;
		int padding = (int) activity.getResources().getDimension(R.dimen.content_padding);

		// Two columns share the screen width minus padding on both sides and half a padding for
		// the gap; e.g. 1080 px wide with 32 px padding gives (1080 - 64 - 16) / 2 = 500 px.
		// onCreateViewHolder applies this to two-tile rows.
		this.tileWidth = (widthPixels - 2 * padding - padding / 2) / 2;
	}
	
	
    /** View holder for an ad item. */
    public static class AdBannerViewHolder extends RecyclerView.ViewHolder {
  		/**
  		 * Container that setupAdView empties and refills with the cached ad view.
  		 */
  		public RelativeLayout adLayout;
  		
        public AdBannerViewHolder(View itemView) {
            super(itemView);
            adLayout = (RelativeLayout) itemView.findViewById(R.id.rl_promo_ad);            
        }
    }
	    
	public static class TitleViewHolder extends RecyclerView.ViewHolder {
		public TitleTextView title;

		public TitleViewHolder(View view) {
			super(view);
			title = (TitleTextView)view.findViewById(R.id.text_title);
		}
	}
	
	/**
	 * Single tile whose click reports the item it currently shows.
	 */
	public class HomeListingViewHolder extends RecyclerView.ViewHolder {
		public ImageView image;
		public LanguageTextView title;
		/**
		 * Set by bind; the click listener reads it at tap time, so a recycled holder reports its
		 * current item, or null if it was never bound.
		 */
		private HomeListingContent content;

		public HomeListingViewHolder(View view) {
			super(view);
			image = (ImageView)view.findViewById(com.ixtania.myplay.activimd.R.id.image);
			title = (LanguageTextView) view.findViewById(R.id.text_title);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (clickHandler != null) {
						clickHandler.onContentClick(content);
					}
				}
			});
		}
		
		public void bind(HomeListingContent content) {			
			this.content = content;
		}
	}

	/**
	 * Row of up to three tiles, each tied to one slot of the bound BrowsePlaylistContent.
	 */
	public class BrowsePlaylistViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout tile1Layout, tile2Layout, tile3Layout;
		public ImageView tile1Image, tile2Image, tile3Image;
		public LanguageTextView tile1Title, tile2Title, tile3Title;
		private BrowsePlaylistContent playlist;

		public BrowsePlaylistViewHolder(View view) {
			super(view);
			
			tile1Layout = (LinearLayout)view.findViewById(R.id.ll_browse1);
			tile1Image = (ImageView)tile1Layout.findViewById(com.ixtania.myplay.activimd.R.id.image);
			tile1Title = (LanguageTextView) tile1Layout.findViewById(R.id.text_title);
			
			tile2Layout = (LinearLayout)view.findViewById(R.id.ll_browse2);
			tile2Image = (ImageView)tile2Layout.findViewById(com.ixtania.myplay.activimd.R.id.image);
			tile2Title = (LanguageTextView) tile2Layout.findViewById(R.id.text_title);

			tile3Layout = (LinearLayout)view.findViewById(R.id.ll_browse3);
			tile3Image = (ImageView)tile3Layout.findViewById(com.ixtania.myplay.activimd.R.id.image);
			tile3Title = (LanguageTextView) tile3Layout.findViewById(R.id.text_title);
			
			// Each tile forwards only its own slot and ignores taps while no click handler, no
			// playlist or no item for that slot is present.
			tile1Layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (clickHandler != null) {
						if (playlist != null && playlist.getFirst() != null) {
							clickHandler.onContentClick(playlist.getFirst());
						}
					}
				}
			});

			tile2Layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (clickHandler != null) {
						if (playlist != null && playlist.getSecond() != null) {
							clickHandler.onContentClick(playlist.getSecond());
						}
					}
				}
			});

			tile3Layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (clickHandler != null) {
						if (playlist != null && playlist.getThird() != null) {
							clickHandler.onContentClick(playlist.getThird());
						}
					}
				}
			});
		}
		
		public void bind(BrowsePlaylistContent playlist) {			
			this.playlist = playlist;
			// Empty slots are made INVISIBLE rather than GONE, so they still take their space in
			// the row.
			if (playlist != null && playlist.getFirst() != null) {
				tile1Layout.setVisibility(View.VISIBLE);
				tile1Title.setText(playlist.getFirst().getTitle());
				imageLoader.loadImage(null, playlist.getFirst().getImageUrl(), tile1Image, R.drawable.background_home_tile_default);
			} else {
				tile1Layout.setVisibility(View.INVISIBLE);
			}

			if (playlist != null && playlist.getSecond() != null) {
				tile2Layout.setVisibility(View.VISIBLE);
				tile2Title.setText(playlist.getSecond().getTitle());
				imageLoader.loadImage(null, playlist.getSecond().getImageUrl(), tile2Image, R.drawable.background_home_tile_default);
			} else {
				tile2Layout.setVisibility(View.INVISIBLE);
			}

			if (playlist != null && playlist.getThird() != null) {
				tile3Layout.setVisibility(View.VISIBLE);
				tile3Title.setText(playlist.getThird().getTitle());
				imageLoader.loadImage(null, playlist.getThird().getImageUrl(), tile3Image, R.drawable.background_home_tile_default);
			} else {
				tile3Layout.setVisibility(View.INVISIBLE);
			}			
		}
	}
	
	/**
	 * Width in pixels of each two-tile column, computed once in the constructor.
	 */
	private int tileWidth;
	/**
	 * Row of up to two tiles that open content inside the list of all two-tile items in the
	 * adapter.
	 */
	public class RecommendedPlaylistViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout leftTileLayout, rightTileLayout;
		public ImageView leftImage, rightImage;
		public LanguageTextView leftTitle, rightTitle;
		/**
		 * Row bound last; both tile click listeners read its left and right items.
		 */
		private BrowseRecommendedPlaylist playlist;
		public LanguageTextView leftSubtitle, rightSubtitle;

		public RecommendedPlaylistViewHolder(View view) {
			super(view);
			
			leftTileLayout = (RelativeLayout) view.findViewById(R.id.ll_browse1);
			leftImage = (ImageView)leftTileLayout.findViewById(com.ixtania.myplay.activimd.R.id.image);
			leftTitle = (LanguageTextView) leftTileLayout.findViewById(com.ixtania.myplay.activimd.R.id.title);
			leftSubtitle = (LanguageTextView) leftTileLayout.findViewById(R.id.subtitle);
			
			rightTileLayout = (RelativeLayout)view.findViewById(R.id.ll_browse2);
			rightImage = (ImageView)rightTileLayout.findViewById(com.ixtania.myplay.activimd.R.id.image);
			rightTitle = (LanguageTextView) rightTileLayout.findViewById(com.ixtania.myplay.activimd.R.id.title);
			rightSubtitle = (LanguageTextView) rightTileLayout.findViewById(R.id.subtitle);
			
			leftTileLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Taps are ignored while no click handler is set, even though this path never
					// calls it; the tapped item opens at its own getPosition value within the
					// collected list.
					if (clickHandler != null && playlist != null && playlist.getLeft() != null) {
						ArrayList<HomeListingContent> items = collectContents();
						// Nothing opens when HomeActivity has no live instance, yet the action
						// listener is still notified.
						if (HomeActivity.instance != null) HomeActivity.instance.openContentWithList(playlist.getLeft(), items, playlist.getLeft().getPosition());
						if (actionListener != null)
							actionListener.onPlaylistOpened();
					}
				}
			});
			
			rightTileLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (clickHandler != null && playlist != null && playlist.getRight() != null) {
						ArrayList<HomeListingContent> items = collectContents();
						if (HomeActivity.instance != null) HomeActivity.instance.openContentWithList(playlist.getRight(), items, playlist.getRight().getPosition());
						if (actionListener != null)
							actionListener.onPlaylistOpened();
					}
				}
			});
		}
		
        /**
         * Flattens every two-tile row in the whole adapter, in list order, left then right,
         * skipping other item types. A row with no left item is skipped entirely, even if it has a
         * right item; e.g. rows (A,B), (null,C), (D,null) give [A, B, D].
         */
        public ArrayList<HomeListingContent> collectContents() {
        	ArrayList<HomeListingContent> playlists = new ArrayList<>();
        	for (int i = 0; i < items.size(); i++) {
        		Object item = items.get(i);
        		if (item == null) continue;
        		if (item instanceof BrowseRecommendedPlaylist) {
        			BrowseRecommendedPlaylist p = (BrowseRecommendedPlaylist)item;
        			HomeListingContent l = p.getLeft();
        			if (l == null) continue;
        			playlists.add(l);
        			HomeListingContent r = p.getRight();
        			if (r != null) playlists.add(r);
        		}
        	}
        	return playlists;
        }
		
		public void bind(BrowseRecommendedPlaylist playlist) {			
			this.playlist = playlist;
			if (playlist != null && playlist.getLeft() != null) {
				leftTileLayout.setVisibility(View.VISIBLE);
				leftTitle.setText(playlist.getLeft().getTitle());
				// The subtitle reads "subtitle | metadata" only when both parts exist; otherwise
				// it is cleared so a recycled holder does not keep the previous row's text.
				if (playlist.getLeft().getSubtitle() != null && playlist.getLeft().getMetadata() != null)
					leftSubtitle.setText(playlist.getLeft().getSubtitle() + " | " + playlist.getLeft().getMetadata());
				else {
					leftSubtitle.setText("");
				}
				imageLoader.loadImage(null, playlist.getLeft().getImageUrl(), leftImage, R.drawable.background_home_tile_default);
			} else {
				leftTileLayout.setVisibility(View.INVISIBLE);
			}

			if (playlist != null && playlist.getRight() != null) {
				rightTileLayout.setVisibility(View.VISIBLE);
				rightTitle.setText(playlist.getRight().getTitle());
				if (playlist.getRight().getSubtitle() != null && playlist.getRight().getMetadata() != null)
					rightSubtitle.setText(playlist.getRight().getSubtitle() + " | " + playlist.getRight().getMetadata());
				else {
					rightSubtitle.setText("");
				}
				imageLoader.loadImage(null, playlist.getRight().getImageUrl(), rightImage, R.drawable.background_home_tile_default);
			} else {
				rightTileLayout.setVisibility(View.INVISIBLE);
			}			
		}
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	
	@Override
	public int getItemViewType(int position) {
	    // A String is an ad slot only for the exact markers "ad_unit" and "ad_unit_large"; any
	    // other String is a section title. Any other class falls back to the base type, for which
	    // onCreateViewHolder builds no holder.
	    if (items.get(position) instanceof String) {
	    	if (items.get(position).equals("ad_unit") || items.get(position).equals("ad_unit_large")) {
	    		return 3;
	    	}
	    	return 2; // title 
	    } else if (items.get(position) instanceof HomeListingContent) {
	    	return 4; // single item
	    } else if (items.get(position) instanceof BrowsePlaylistContent) {
	    	return 5; // browse 3
		} else if (items.get(position) instanceof BrowseRecommendedPlaylist) {
			return 6; // browse 2
		} else if (items.get(position) instanceof HomeListingData) {
			return 1; // carousel		    	
	    }
	    return super.getItemViewType(position);
	}

    /**
     * Replaces the trailing two-tile section with newItems. E.g. [title A, single, title B, pair,
     * pair] loses both pairs and then title B, stopping at the single row, before newItems are
     * appended; a list that does not end in a two-tile row loses nothing, and a title is dropped
     * only after at least one pair was removed.
     */
    public void updateItems(List<Object> newItems) {
    	// remove the trailing recommended rows and the title directly above them
    	boolean removeAfter = false;
    	for (int i = items.size() - 1; i >= 0; i--) {
    		if (getItemViewType(i) == 6) { // browse 2
        		items.remove(i);
    			removeAfter = true;
    		} else {
    			if (removeAfter && getItemViewType(i) == 2) { // title
            		items.remove(i);
    			}
    			break;
    		}
    	}
        int start = items.size();
        items.addAll(newItems);
        // Whole-list refresh because both the removed and the appended ranges change; the
        // carousel, if rebound, only redraws its selected page.
        notifyDataSetChanged();
    }

	/**
	 * One carousel holder and one carousel adapter per adapter: onCreateViewHolder returns the
	 * same holder for every carousel row and bindCarousel builds it only once.
	 */
	private GenreCarouselViewHolder carouselHolder;
	private GenreCarouselAdapter carouselAdapter;
	protected void bindCarousel(final GenreCarouselViewHolder holder, final HomeListingData data) {
		// After the first setup a rebind only redraws the selected page and ignores the data
		// passed in, so carousel contents stay as first bound for the life of this adapter.
		if(carouselAdapter!=null)
        {
            if(carouselAdapter.getSelectedPosition()>=0) {
                carouselAdapter.notifyItemChanged(carouselAdapter.getSelectedPosition());
            }
            return;
        }
		final RecyclerViewPager rv = holder.carouselView;
    	LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);

    	rv.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setSmoothScrollbarEnabled(true);

		// The carousel adapter shares this adapter's click handler as set at that moment; a
		// handler set afterwards does not reach it.
		carouselAdapter = new GenreCarouselAdapter(activity, rv, data.getContents());
		carouselAdapter.setActionListener(clickHandler);		
        rv.setAdapter(carouselAdapter);
    	rv.setHasFixedSize(true);
    	
        rv.setLongClickable(true);
        
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			}
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				try {
					int childCount = recyclerView.getChildCount();
					int width = recyclerView.getChildAt(0).getWidth();
					// Pages scale by distance from the centred slot, whose left edge is padding. A
					// page with its left edge at padding shows at 1.0 and shrinks linearly to 0.9
					// one page width away on either side, staying at 0.9 beyond that. E.g. list
					// 1080 px, pages 400 px, padding 340: a page at left 140 or at left 540 gets f
					// = 0.5 and scale 0.95; a page at left 740 gets 0.9.
					int padding = (recyclerView.getWidth() - width) / 2;
					for (int j = 0; j < childCount; j++) {
						View v = recyclerView.getChildAt(j);
						if (v.getLeft() <= padding) {
							if (v.getLeft() >= padding - v.getWidth()) {
								float f = (padding - v.getLeft()) * 1f / v.getWidth();
								float maxscale = 0.10f;
								float val = 1f - maxscale * f;
								v.setScaleY(val);
								v.setScaleX(val);
							} else {
								float maxscale = 0.10f;
								float val = 1f - maxscale * 1f;
								v.setScaleY(val);
								v.setScaleX(val);
							}
						} else {
							if (v.getLeft() > recyclerView.getWidth() - padding) {
								float maxscale = 0.10f;
								float val = 1f - maxscale * 1f;
								v.setScaleY(val);
								v.setScaleX(val);
							} else {
								float f = (recyclerView.getWidth() - padding - v.getLeft()) * 1f / v.getWidth();
								float maxscale = 0.10f;
								float val = f * maxscale + 0.9f;
								v.setScaleY(val);
								v.setScaleX(val);
							}
						}
					}
				} catch (Exception e) {
					// Any failure, for example getChildAt(0) returning null while no pages are
					// attached, is logged instead of breaking the scroll.
					AppLogger.logException(e);
				}
			}
		});
        
        // Listen page changes
        rv.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
			@Override
			public void onPageSelected(int oldPosition, int position) {
				Log.d("test", "oldPosition:" + oldPosition + " newPosition:" + position);
				// Selecting the first page sets the pager's smooth-scroll speed to 100 ms per
				// inch; other pages leave it unchanged.
				if(position==0)
				{
					holder.carouselView.setMillisecondsPerInch(100f);
				}			
				// Recording the selection lets refreshCarousel and later rebinds redraw that page.
				carouselAdapter.setSelectedPosition(position);								
				onPageSettled();

				// report the next position unless the last page is selected
				if(data.getContents().size()-1!=position)
					position = position + 1;
				// With 5 contents, selecting page 2 reports 3, while the last page 4 reports 4.
				AnalyticsTracker.trackCarouselPosition(AnalyticsTracker2.getCurrentScreen(), data.getId(), position);
			}
		});
        
        // Runs once when setup ends as well as on every page selection.
        onPageSettled();
	}

	/**
	 * Does nothing before the carousel is first bound or while no page is selected (negative
	 * position).
	 */
	public void refreshCarousel() {
		if(carouselAdapter!=null && carouselAdapter.getSelectedPosition()>=0) {
            carouselAdapter.notifyItemChanged(carouselAdapter.getSelectedPosition());
		}
	}
	
	/**
	 * Empty hook run after each carousel page selection and once at the end of carousel setup; an
	 * override runs at those points.
	 */
	public void onPageSettled() {
		
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if (viewHolder instanceof TitleViewHolder) {
			((TitleViewHolder)viewHolder).title.setText((String)items.get(position));
		} else if (viewHolder instanceof HomeListingViewHolder) {
			HomeListingContent content = (HomeListingContent)items.get(position);
			// Each bound item has its source set to the playlist page on the model object itself
			// before display.
			content.setSource(ScreenSource.playlist_page.toString());
			HomeListingViewHolder holder = (HomeListingViewHolder)viewHolder;
			holder.title.setText(content.getTitle());
			imageLoader.loadImage(null, content.getImageUrl(), holder.image, R.drawable.background_home_tile_default);
			holder.bind(content);
		} else if (viewHolder instanceof BrowsePlaylistViewHolder) {
			BrowsePlaylistContent content = (BrowsePlaylistContent)items.get(position);
			content.setSource(ScreenSource.playlist_page.toString());
			BrowsePlaylistViewHolder holder = (BrowsePlaylistViewHolder)viewHolder;
			holder.bind(content);
		} else if (viewHolder instanceof RecommendedPlaylistViewHolder) {
			BrowseRecommendedPlaylist content = (BrowseRecommendedPlaylist)items.get(position);
			content.setSource(ScreenSource.playlist_page.toString());
			RecommendedPlaylistViewHolder holder = (RecommendedPlaylistViewHolder)viewHolder;
			holder.bind(content);
		} else if (viewHolder instanceof GenreCarouselViewHolder) {
			HomeListingData data = (HomeListingData)items.get(position);
			GenreCarouselViewHolder holder = (GenreCarouselViewHolder)viewHolder;
			bindCarousel(holder, data);
		} else if (viewHolder instanceof AdBannerViewHolder) {

			// The marker picks both the ad unit and its cached view field, so regular and large ad
			// rows keep separate banners.
			if(items.get(position).equals("ad_unit"))
				setupAdView((AdBannerViewHolder)viewHolder, playlistAdView, AdUnit.Home_Category_Playlist);
			else if(items.get(position).equals("ad_unit_large"))
				setupAdView((AdBannerViewHolder)viewHolder, largeAdView, AdUnit.Home_Category_Playlist_Large);

		}
	}

	/**
	 * Tile clicks and two-tile opens are ignored until this is set.
	 */
	public void setClickHandler(HomeListingListener clickHandler) {
		this.clickHandler = clickHandler;
	}
	public void setActionListener(OnCategoryActionListener actionListener) {
		this.actionListener = actionListener;
	}

	private class GenreCarouselViewHolder extends RecyclerView.ViewHolder {
		public RecyclerViewPager carouselView;

		public GenreCarouselViewHolder(View view) {
			super(view);
			carouselView = (RecyclerViewPager)view.findViewById(R.id.vpRecyclerView);		
			// Pages are a third of the screen plus margin_12dp, the row is 1.772 times that tall
			// and equal side padding centres one page; e.g. a 1080 px screen with a 36 px margin
			// gives 396 px pages, a 701 px row and 342 px padding. The scroll listener's scaling
			// assumes this centring.
			int windowwidth = AppUtils2.getScreenWidth(activity);
			int itemWidth = (windowwidth / 3) + (int)activity.getResources().getDimension(R.dimen.margin_12dp);
			AppUtils2.resetState();

			LinearLayout parentLayout = view.findViewById(R.id.llCarousalParent);
			int fixedheight = (int) (itemWidth * 1.772);
			parentLayout.getLayoutParams().height = fixedheight;
			int padding = (windowwidth - itemWidth) / 2;
			carouselView.setPadding(padding, carouselView.getPaddingTop(), padding, carouselView.getPaddingBottom());
		}
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			ViewGroup viewGroup, int viewType) {
	    RecyclerView.ViewHolder viewHolder = null;
		if (viewType == 2) { // title 
			// Views are inflated without a parent, so their root layout parameters are dropped;
			// the carousel and ad rows therefore set RecyclerView.LayoutParams themselves, full
			// width and wrap-content height.
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category_playlist_title, null);
			viewHolder = new TitleViewHolder(view);
		} else if (viewType == 4) { // single item
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category_playlist_browse, null);
			viewHolder = new HomeListingViewHolder(view);
		} else if (viewType == 5) { // browse 3
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category_playlist_browse_grid, null);
			viewHolder = new BrowsePlaylistViewHolder(view);
		} else if (viewType == 6) { // browse 2
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category_playlist_browse_recommended_grid, null);
			viewHolder = new RecommendedPlaylistViewHolder(view);
			{
				// size both tiles and their square images to the computed tile width
				int width =  tileWidth;

				RelativeLayout ll1 = view.findViewById(R.id.ll_browse1);
				// The casts require each tile's parent to be a LinearLayout and each image's
				// parent a RelativeLayout in this row layout; images get equal width and height so
				// they are square.
				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)ll1.getLayoutParams();
				params1.width = width;
				ll1.setLayoutParams(params1);
				
				ImageView iv1 = ll1.findViewById(com.ixtania.myplay.activimd.R.id.image);
				RelativeLayout.LayoutParams ivparams1 = (RelativeLayout.LayoutParams)iv1.getLayoutParams();
				ivparams1.height = width;
				ivparams1.width = width;
				iv1.setLayoutParams(ivparams1);

				RelativeLayout ll2 = view.findViewById(R.id.ll_browse2);
				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)ll2.getLayoutParams();
				params2.width = width;
				ll2.setLayoutParams(params2);

				ImageView iv2 = ll2.findViewById(com.ixtania.myplay.activimd.R.id.image);
				RelativeLayout.LayoutParams ivparams2 = (RelativeLayout.LayoutParams)iv2.getLayoutParams();
				ivparams2.height = width;
				ivparams2.width = width;
				iv2.setLayoutParams(ivparams2);
				
			}
		} else if (viewType == 1) { 
			// Every carousel row gets the one cached holder, so at most one carousel view exists
			// for this adapter.
			if(carouselHolder!=null) {
				viewHolder = carouselHolder;
				return viewHolder;
			}
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_playlist_genre_carousal, null);
			carouselHolder = new GenreCarouselViewHolder(view);
			view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
			viewHolder = carouselHolder;
		} else if (viewType == 3) {
			View adView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_home_listing_banner_ad, null);
			viewHolder = new AdBannerViewHolder(adView);
			adView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
		}

		// Any other view type, such as the base type from getItemViewType, leaves viewHolder null.
		return viewHolder;
	}
	
	/**
	 * Moves the cached ad view for unit into the holder's container, creating it and starting a
	 * banner load the first time. The new view is stored in the unit's field right away, before
	 * loading ends, so later binds reuse it instead of loading again.
	 */
	private void setupAdView(final AdBannerViewHolder holder, RelativeLayout adView, final AdUnit unit) {

		holder.adLayout.setVisibility(View.VISIBLE);
		AppLogger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: "+(adView==null));

		if( adView == null ){

			adView = new RelativeLayout(activity);

			AppLogger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: "+unit.get_ad_unit_id());			

			adManager.loadBannerWithListener(activity, adView, unit, new AdManager.AdLoadListener() {

				@Override
				public void onloadcomplete(AdUnit adunit, RelativeLayout adView) {
					AppLogger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: onloadcomplete");
					if(activity!=null && holder.adLayout!=null)
					{
						// The regular unit gets top padding only and the large unit top and
						// bottom; a failed load removes all padding.
						if(unit == AdUnit.Home_Category_Playlist)
						{
							holder.adLayout.setPadding(0, (int)activity.getResources().getDimension(R.dimen.margin_16dp), 0, 0);
						}
						else{
							holder.adLayout.setPadding(0, (int)activity.getResources().getDimension(R.dimen.margin_16dp), 0, (int)activity.getResources().getDimension(R.dimen.margin_16dp));
						}
					}
				}

				@Override
				public void onloadfail(AdUnit adunit, RelativeLayout adView) {
					AppLogger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: onloadfail");
					if(holder.adLayout!=null)
					{
						holder.adLayout.setPadding(0, 0, 0, 0);
					}
				}

			});

		}else{

			// A cached view with children counts as a loaded banner and gets the same padding as
			// onloadcomplete; one without children, such as a load still running or failed, gets
			// none.
			if(adView.getChildCount() > 0) {
				if(activity!=null){
					if(unit == AdUnit.Home_Category_Playlist)
					{
						holder.adLayout.setPadding(0, (int)activity.getResources().getDimension(R.dimen.margin_16dp), 0, 0);
					}
					else{
						holder.adLayout.setPadding(0, (int)activity.getResources().getDimension(R.dimen.margin_16dp), 0, (int)activity.getResources().getDimension(R.dimen.margin_16dp));
					}				
				}
			}else{
				holder.adLayout.setPadding(0, 0, 0, 0);
			}

		}

		// A view can have only one parent, so the banner is detached from the ad row it last
		// appeared in before it is added here.
		if(adView.getParent()!=null){
			((RelativeLayout) adView.getParent()).removeView(adView);
		}

		// Clears whatever ad this recycled container showed before.
		holder.adLayout.removeAllViews();
		holder.adLayout.addView(adView);

		// Stores the view under its unit so the next bind of the same marker reuses it.
		if( unit == AdUnit.Home_Category_Playlist){
			playlistAdView = adView;
		}else{
			largeAdView = adView;
		}
	}
	
}
