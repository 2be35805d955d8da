package org.velvalio.vibereader.activity;
import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import java.util.ArrayList;
import org.velvalio.vibereader.db.EncyclopediaDB;
import org.velvalio.vibereader.db.FigureDB;
import org.velvalio.vibereader.db.MediaDB;
import org.velvalio.vibereader.db.TextbookExerciseDB;
import org.velvalio.vibereader.model.EncyclopediaModel;
import org.velvalio.vibereader.model.ExerciseModel;
import org.velvalio.vibereader.model.FigureModel;
import org.velvalio.vibereader.model.MediaModel;
import org.velvalio.vibereader.model.VibeBook;
import org.velvalio.vibereader.model.VibeChapter;
import org.velvalio.vibereader.model.VibePBSNavPoint;
import org.velvalio.vibereader.model.VibePageSettings;
import org.velvalio.vibereader.view.VibeCanvas;
import org.velvalio.vibereader.view.adapter.TextbookDrawerEncylopediaAdapter;
import org.velvalio.vibereader.view.adapter.TextbookDrawerMediaAdapter;
import org.velvalio.vibereader.view.adapter.VibeTOCExercisesAdapter;
import org.velvalio.vibereader.view.adapter.VibeTOCFigureEntryAdapter;
import org.velvalio.vsmart.R;

/**
 * Reader screen. Every drawer tab shows its rows in the single ListView mListTOC, so each tab
 * swaps both its adapter and its click listener.
 */
public class VibeReaderActivity extends Activity {
  //Variable Area

  public VibePageSettings mPageSettings;

  /**
   * Every drawer action dereferences this, so it must be set before any drawer button is clicked
   * or the drawer is dragged.
   */
  private VibeBook mVibeBook;

  /**
   * Static fields are shared by every instance of this activity, so a second reader instance
   * overwrites the canvas and nav points the first one uses.
   */
  private static VibeCanvas mCanvas;
  /**
   * Read by setupTOC whenever the book is PBS, so it must be filled before the drawer can open on
   * a PBS book.
   */
  private static ArrayList<VibePBSNavPoint> mPBSNavPoints;

  //Inner Class
  private class DrawerHandler implements View.OnClickListener, SlidingDrawer.OnDrawerScrollListener {
    /**
     * Tab codes passed to showSelectedView. They must stay constant initialised finals so they
     * remain valid switch labels, and they must stay distinct.
     */
    final int tocSelected = 1;
    final int bookmarkSelected = 2;
    final int drawingSelected = 3;
    final int audioSelected = 4;
    final int notesSelected = 5;
    final int figureSelected = 6;
    final int encyclopediaSelected = 7;
    final int mediaSelected = 8;
    final int exerciseSelected = 9;

    protected SlidingDrawer mDrawer;

    protected TextView mDrawerTitle;

    protected Button mBtnTOC;
    protected Button mBtnBookmarks;
    protected Button mBtnDrawings;
    protected Button mBtnAudios;
    protected Button mBtnNotes;
    protected Button mBtnFigure;
    protected Button mBtnEncyclopedia;
    protected Button mBtnMedia;
    protected Button mBtnExercises;

    protected LinearLayout mLayoutTOC;
    protected LinearLayout mLayoutBookmarks;
    protected LinearLayout mLayoutDrawings;
    protected LinearLayout mLayoutAudios;
    protected LinearLayout mLayoutNotes;
    protected LinearLayout mLayoutFigure;
    protected LinearLayout mLayoutEncyclopedia;
    protected LinearLayout mLayoutMedia;
    protected LinearLayout mLayoutExercises;

    protected ListView mListTOC;

    /**
     * Buttons are matched by identity. A view that is none of the nine buttons is ignored.
     */
    @Override
    public void onClick(View clickedView) {
      if(clickedView == mBtnTOC) {
        setupTOC();
      }
      else if(clickedView == mBtnBookmarks) {
        setupBookmarks();
      }
      else if(clickedView == mBtnDrawings) {
        setupDrawings();
      }
      else if (clickedView == mBtnAudios) {
        setupAudios();
      }
      else if(clickedView == mBtnNotes) {
        setupNotes();
      }
      else if(clickedView == mBtnFigure) {
        setupFigure();
      }
      else if (clickedView == mBtnEncyclopedia) {
        setupEncyclopedia();
      }
      else if (clickedView == mBtnMedia) {
        setupMedia();
      }
      else if (clickedView == mBtnExercises) {
        setupExercises();
      }
    }

    private void setupExercises() {
      // Cleared first so that if the lookup throws, the list is left empty rather than showing the
      // previous tab's rows.
      mListTOC.setAdapter(null);
      try {
        showSelectedView(exerciseSelected);
        ArrayList<ExerciseModel> exercises = new ArrayList<ExerciseModel>();

        TextbookExerciseDB.openDatabase();
        // Exercises are looked up by the book UUID. Figures, media and encyclopedia are looked up
        // by title.
        exercises = TextbookExerciseDB.getAllExercisesByBookname(VibeReaderActivity.this, mVibeBook.getBookUUID());

        VibeTOCExercisesAdapter exercisesAdapter = new VibeTOCExercisesAdapter(getApplicationContext(), exercises);
        mListTOC.setAdapter(exercisesAdapter);
        mListTOC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            // The cast relies on the adapter set above holding ExerciseModel rows.
            ExerciseModel exerciseModel = (ExerciseModel) mListTOC.getItemAtPosition(position);
            mVibeBook.loadPageByHref(exerciseModel.getHref());
            mDrawer.close();
          }
        });
      } catch (Exception e) {
        // Failures are only logged. The tab stays selected with an empty list.
        Log.d("TEST", "[VibeReaderActivity : setupExercises] ERROR " + e.getMessage());
      }

    }

    public void setupMedia() {
      showSelectedView(mediaSelected);
      mListTOC.setAdapter(null);
      try {
        MediaDB.openDatabase();
        ArrayList<MediaModel> mediaArrayList = MediaDB.getAllMediaByBookname(mVibeBook.getTitle());
        // With no rows the adapter stays null, so the old click listener has nothing to fire on.
        if(mediaArrayList.size() > 0) {
          mListTOC.setAdapter(new TextbookDrawerMediaAdapter(VibeReaderActivity.this, mediaArrayList));
          mListTOC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
              MediaModel mediaModel = (MediaModel) mListTOC.getItemAtPosition(position);
              Log.d("DEVTAG","[VIBEREADERACTIVITY MediaModel]  : "+mediaModel.getChapter());
              Log.d("DEVTAG","[VIBEREADERACTIVITY MediaModel]  : "+mediaModel.getPage());
              mVibeBook.gotoPage(mediaModel.getChapter(), mediaModel.getPage());
              mDrawer.close();
            }
          });
        }
      } catch (Exception e) {
        Log.d("TEST", "[VIBEREADERACTIVITY setupMedia] ERROR : " + e.getMessage());
      }
    }

    public void setupNotes() {
      showSelectedView(notesSelected);
      mListTOC.setAdapter(null);
    }

    private void setupEncyclopedia() {
      Log.d("TEST", "[VibeReaderActivity : setupEncyclopedia]");
      mListTOC.setAdapter(null);
      try {
        showSelectedView(encyclopediaSelected);
        EncyclopediaDB.openDatabase();
        ArrayList<EncyclopediaModel> encyclopediaArrayList = EncyclopediaDB.getAllEncylopediaByBookname(mVibeBook.getTitle());
        if(encyclopediaArrayList.size() > 0) {
          mListTOC.setAdapter(new TextbookDrawerEncylopediaAdapter(VibeReaderActivity.this, encyclopediaArrayList));
          mListTOC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
              EncyclopediaModel encyclopediaModel = (EncyclopediaModel) mListTOC.getItemAtPosition(position);
              Log.d("DEVTAG","[VIBEREADERACTIVITY EncyclopediaModel]  : "+encyclopediaModel.getChapter());
              Log.d("DEVTAG","[VIBEREADERACTIVITY EncyclopediaModel]  : "+encyclopediaModel.getPageNo());
              mVibeBook.gotoPage(encyclopediaModel.getChapter(), encyclopediaModel.getPageNo());
              // The font size is saved after navigating here. In setupFigure it is saved before.
              mPageSettings.saveFontSize(20);
              mDrawer.close();
            }
          });
        }
      } catch (Exception e) {
        Log.d("TEST", "[VibeReaderActivity : setupEncyclopedia] ERROR : " + e.getMessage());
      }
    }

    private void setupFigure() {
      showSelectedView(figureSelected);
      mListTOC.setAdapter(null);

      try {
        FigureDB.openDatabase();
        ArrayList<FigureModel> figureArrayList = FigureDB.getAllFigureByBookname(mVibeBook.getTitle());
        if(figureArrayList.size() > 0) {
          mListTOC.setAdapter(new VibeTOCFigureEntryAdapter(VibeReaderActivity.this, figureArrayList));
          mListTOC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
              FigureModel figureModel = (FigureModel) mListTOC.getItemAtPosition(position);
              Log.d("TEST","[VIBEREADERACTIVITY FigureModel]  : "+figureModel.getChapNo());
              Log.d("TEST","[VIBEREADERACTIVITY FigureModel]  : "+figureModel.getPageNo());
              mPageSettings.saveFontSize(20);
              mVibeBook.gotoPage(figureModel.getChapNo(), figureModel.getPageNo());
              mDrawer.close();
            }
          });
        }
      } catch (Exception e) {
        Log.d("TEST", "[VibeReaderActivity : setupFigure] ERROR : " + e.getMessage());
      }
    }

    public void setupTOC() {

      ArrayList<String> tocTexts = new ArrayList<String>();
      final ArrayList<String> bookHrefs = new ArrayList<String>();

      // PBS books list only chapters that belong to a "book" nav point. Other books list every TOC
      // entry.
      if(mVibeBook.isPBS()) {
        for(VibePBSNavPoint pbsNavPoint : mPBSNavPoints) {
          // The match is case-insensitive and on a substring, so any sort order containing "book"
          // counts.
          if(pbsNavPoint.getSortOrder().toLowerCase().contains("book")) {
            bookHrefs.add(pbsNavPoint.getHref());
          }
        }

        boolean selected = false;
        for(VibeChapter chapter : mVibeBook.getTOCList()) {
          // The loop does not break, so a chapter matched by several hrefs is still listed once.
          // For example, hrefs ["b1"] and chapter href "text/b1.xhtml" give one row.
          selected = false;
          for(int x = 0; x < bookHrefs.size(); x++) {
            if(chapter.getHref().contains(bookHrefs.get(x))) {
              selected = true;
            }
          }

          if(selected) {
            tocTexts.add(chapter.getName());
          }
        }
      }
      else {
        // The list position is passed straight to onLoadPageByTOC, so these texts must stay in TOC
        // order.
        tocTexts = mVibeBook.getTOCTexts();
      }
      mListTOC.setAdapter(new ArrayAdapter<String>(VibeReaderActivity.this,
              android.R.layout.simple_dropdown_item_1line, tocTexts));
      showSelectedView(tocSelected);
      mListTOC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View listView,
                                int index, long rowID) {
          // The row index is used directly as an index into bookHrefs, so row i must correspond to
          // bookHrefs[i].
          if(mVibeBook.isPBS())
            mVibeBook.onLoadPageByLink(bookHrefs.get(index));
          else
            mVibeBook.onLoadPageByTOC(index);
          mDrawer.close();
        }
      });
    }

    public void setupBookmarks() {
      // This clear is immediately overwritten by the next setAdapter call.
      mListTOC.setAdapter(null);
      mListTOC.setAdapter(new ArrayAdapter<String>(VibeReaderActivity.this,
              android.R.layout.simple_dropdown_item_1line, mVibeBook
              .getBookmarksTexts()));
      showSelectedView(bookmarkSelected);
      mListTOC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View listView,
                                int index, long rowID) {
          mVibeBook.onLoadPageByBookmark(index);
          mDrawer.close();
        }
      });
    }

    public void setupDrawings() {
      mListTOC.setAdapter(null);
      mListTOC.setAdapter(new ArrayAdapter<String>(VibeReaderActivity.this,
              android.R.layout.simple_dropdown_item_1line, mVibeBook
              .getDrawingsTexts()));
      showSelectedView(drawingSelected);
      mListTOC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View listView,
                                int index, long rowID) {
          mVibeBook.onLoadPageByDrawing(index);
          mPageSettings.saveFontSize(20);
          mDrawer.close();
        }
      });
    }

    public void setupAudios() {
      mListTOC.setAdapter(null);
      mListTOC.setAdapter(new ArrayAdapter<String>(VibeReaderActivity.this,
              android.R.layout.simple_dropdown_item_1line, mVibeBook
              .getAudiosTexts()));
      showSelectedView(audioSelected);
      mListTOC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View listView,
                                int index, long rowID) {
          // setPathAndFileName runs before the book acts on the same index, in both the click and
          // long-click handlers.
          setPathAndFileName(index);
          mVibeBook.onLoadPageByRecorder(index);
          mPageSettings.saveFontSize(20);
          mDrawer.close();
        }
      });

      // This long-click listener is only set here, and no other tab method replaces or removes it.
      mListTOC.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View itemView, int index,
                                       long rowID) {
          setPathAndFileName(index);
          // The audio for the row is deleted before the dialog is shown.
          mVibeBook.deleteAudio(VibeReaderActivity.this, index);
          showAudioDeleteDialog();
          mPageSettings.saveFontSize(20);
          // Returning false reports the long press as not handled.
          return false;
        }
      });
    }

    /**
     * Any drag of the drawer resets it to the TOC tab and clears the canvas, whichever tab was
     * open before.
     */
    @Override
    public void onScrollStarted() {
      setupTOC();
      mCanvas.clearCanvas();
    }

    @Override
    public void onScrollEnded() { }

    /**
     * Clears the highlight on all nine layouts and buttons, then highlights only the one for the
     * given code. An unknown code leaves all of them cleared and keeps the TOC title set just
     * below.
     */
    public void showSelectedView(int selected) {
      // This default title is kept when selected matches no case.
      mDrawerTitle.setText(R.string.drawer_toc);

      mLayoutTOC.setBackgroundColor(Color.TRANSPARENT);
      mLayoutBookmarks.setBackgroundColor(Color.TRANSPARENT);
      mLayoutDrawings.setBackgroundColor(Color.TRANSPARENT);
      mLayoutAudios.setBackgroundColor(Color.TRANSPARENT);
      mLayoutNotes.setBackgroundColor(Color.TRANSPARENT);
      mLayoutFigure.setBackgroundColor(Color.TRANSPARENT);
      mLayoutEncyclopedia.setBackgroundColor(Color.TRANSPARENT);
      mLayoutMedia.setBackgroundColor(Color.TRANSPARENT);
      mLayoutExercises.setBackgroundColor(Color.TRANSPARENT);

      mBtnTOC.setSelected(false);
      mBtnBookmarks.setSelected(false);
      mBtnDrawings.setSelected(false);
      mBtnAudios.setSelected(false);
      mBtnNotes.setSelected(false);
      mBtnFigure.setSelected(false);
      mBtnEncyclopedia.setSelected(false);
      mBtnMedia.setSelected(false);
      mBtnExercises.setSelected(false);

      switch(selected) {
        case tocSelected:
          mLayoutTOC.setBackgroundResource(R.drawable.bg_white_with_black_border);
          mBtnTOC.setSelected(true);
          mDrawerTitle.setText(getResources().getString(R.string.drawer_toc));
          break;
        case bookmarkSelected:
          mLayoutBookmarks.setBackgroundResource(R.drawable.bg_white_with_black_border);
          mBtnBookmarks.setSelected(true);
          mDrawerTitle.setText(getResources().getString(R.string.drawer_bookmarks));
          break;
        case drawingSelected:
          mLayoutDrawings.setBackgroundResource(R.drawable.bg_white_with_black_border);
          mBtnDrawings.setSelected(true);
          mDrawerTitle.setText(getResources().getString(R.string.drawer_drawing));
          break;
        case audioSelected:
          mLayoutAudios.setBackgroundResource(R.drawable.bg_white_with_black_border);
          mBtnAudios.setSelected(true);
          mDrawerTitle.setText(getResources().getString(R.string.drawer_audios));
          break;
        case notesSelected:
          mLayoutNotes.setBackgroundResource(R.drawable.bg_white_with_black_border);
          mBtnNotes.setSelected(true);
          mDrawerTitle.setText(getResources().getString(R.string.drawer_note));
          break;
        case figureSelected:
          mLayoutFigure.setBackgroundResource(R.drawable.bg_white_with_black_border);
          mBtnFigure.setSelected(true);
          mDrawerTitle.setText(R.string.drawer_figures);
          break;
        case encyclopediaSelected:
          mLayoutEncyclopedia.setBackgroundResource(R.drawable.bg_white_with_black_border);
          mBtnEncyclopedia.setSelected(true);
          mDrawerTitle.setText(getResources().getString(R.string.drawer_encyclopedia));
          break;
        case mediaSelected:
          mLayoutMedia.setBackgroundResource(R.drawable.bg_white_with_black_border);
          mBtnMedia.setSelected(true);
          mDrawerTitle.setText(getResources().getString(R.string.drawer_media));
          break;
        case exerciseSelected:
          mLayoutExercises.setBackgroundResource(R.drawable.bg_white_with_black_border);
          mBtnExercises.setSelected(true);
          mDrawerTitle.setText(getResources().getString(R.string.drawer_exercise));
          break;
      }
    }
  };
}
