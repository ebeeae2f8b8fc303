/*
 * Runs a spoken-phrase check: a random word or sentence is shown, the platform speech recognizer
 * listens for it, and enough matching results open LiveNessSignActivity with this screen's
 * incoming extras. The "word" entry in the "shared" preferences picks the mode. Its default value
 * "word" means single words, and any other value means sentences. startRec drives each round by
 * calling pickPhrase and starting recognition. The recognizer's onResults and onError callbacks
 * call startRec again until the user passes or the limits on results or errors close the screen.
 * onCreate must run first because it builds the recognizer, views and intent extras that startRec
 * uses.
 */
package net.obrevan.ekyc;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SpeechVerifyActivity extends AppCompatActivity
{
    private SpeechRecognizer speechRecognizer;
    /**
     * Request code sent with the record-audio request so onRequestPermissionsResult can tell its
     * own answer apart.
     */
    public static final Integer PERMISSION_REQUEST_CODE = 1;
    TextView wordsView;
    TextView silenceView;
    TextView counterView;
    TextView errorView;
    SharedPreferences preferences;
    /**
     * Pool for word mode; pickPhrase shuffles it through wordList and shows the first entry.
     */
    String[] wordChoices = new String[]{
            "هنر",
            "موسیقی",
            "شبکه",
            "استان",
            "شهر",
            "بیابان",
            "درخت",
            "مادر",
            "پدر",
            "پا",
            "سلام",
            "دست",
            "چهره",
            "خودرو",
            "پول",
            "خانه",
            "قایق",
            "دریا",
            "کویر",
            "دشت",
            "کوه",
            "رود",
            "جنگل",
            "مداد",
            "موبایل",
            "سیستم",
            "عینک",
            "رادیو",
            "لیوان",
            "گلدان",
            "تلفن",
            "کولر",
            "دفتر",
            "کمد",
            "میز",
            "صندلی",
            "کاغذ",
            "کت",
            "تصویر",
            "ساعت"
    };
    /**
     * Pool for sentence mode; a round passes when at least three of a sentence's space-separated
     * words are recognized.
     */
    String[] sentenceChoices = new String[]{
            "امروز هوا نیمه آفتابی بود",
            "استان تهران پایتخت ایران است",
            "در هنگام رانندگی کمربند ببندیم",
            "در مصرف آب دقت کنیم",
            "در دامان طبیعت زباله نریزیم",
            "برای سلامتی خودمان ماسک بزنیم"
    };
    /**
     * Phrase currently shown, which onResults compares the recognizer's output against; startRec
     * replaces it on every call.
     */
    String currentPhrase = "";
    /**
     * Correct single-word answers; three of them pass word mode. Only a startRec call with a view
     * resets it, while attempts and errorCount keep counting for the life of the activity.
     */
    int correctWords;
    int attempts;
    int errorCount;
    List<String> wordList;
    List<String> sentenceList;
    private void requestRecordPermission()
    {
        // Runtime permission requests exist from Android M onward; below it the permission is
        // granted at install, so nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_CODE);
        }
    }
    public void updateCounter()
    {
        // The counter shows progress toward the active mode's limit: correct words out of three,
        // or sentence results out of five.
        if (preferences.getString("word", "word").equals("word"))
            counterView.setText(correctWords + "/3");
        else
            counterView.setText(attempts + "/5");
    }
    /**
     * Closes the screen without passing the check; the View parameter lets a layout bind it as a
     * click handler.
     */
    public void cancel(View view)
    {
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech_verify);
        // Arrays.asList gives fixed-size list views backed by the arrays, so Collections.shuffle
        // in pickPhrase can reorder them in place.
        wordList = Arrays.asList(wordChoices);
        sentenceList = Arrays.asList(sentenceChoices);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            requestRecordPermission();
        preferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
        wordsView = findViewById(R.id.words);
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        silenceView = findViewById(R.id.silence);
        counterView = findViewById(R.id.okey);
        errorView = findViewById(R.id.err);
        // recognizerIntent is a field initialized when the instance is built, so it already exists
        // here even though it is declared further down. Recognition asks for offline, free-form
        // fa-IR input, waits through up to 10 seconds of silence and expects at least 5 seconds of
        // input.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa-IR");
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 10000);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 10000);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 5000);

        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle bundle)
            {
            }

            @Override
            public void onBeginningOfSpeech()
            {
            }

            @Override
            public void onRmsChanged(float v)
            {

            }

            @Override
            public void onBufferReceived(byte[] bytes)
            {

            }

            @Override
            public void onEndOfSpeech()
            {
            }

            @Override
            public void onError(int i)
            {
                  // Each recognizer error counts toward the limit: errors one to three restart
                  // listening with a fresh phrase, and the fourth shows a message and closes the
                  // screen.
                  errorCount++;
                  if (errorCount>3)
                  {
                      Snackbar.make(wordsView, "تعداد تلاش بیش از حد مجاز", 0).show();
                      // The two-second timer delays finish so the message stays visible before the
                      // activity closes; onTick does nothing.
                      new CountDownTimer(2000, 1000)
                      {
                          @Override
                          public void onTick(long millisUntilFinished)
                          {
                          }

                          @Override
                          public void onFinish()
                          {
                              finish();
                          }
                      }.start();
                  }
                  else
                      startRec(null);
            }

            @Override
            public void onResults(Bundle bundle)
            {
                ArrayList<String> bnd = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // Only the top hypothesis is used, split on single spaces into words.
                String[] wrds = bnd.get(0).split(" ");
                // attempts is tested before it is incremented, so results one to four are scored
                // and the fifth ends the session: after four results attempts is 4, and 4 > 3
                // holds.
                if (attempts>3)
                {
                    Snackbar.make(wordsView, "تعداد تلاش بیش از حد مجاز", 0).show();
                    new CountDownTimer(2000, 1000)
                    {
                        @Override
                        public void onTick(long millisUntilFinished)
                        {
                        }

                        @Override
                        public void onFinish()
                        {
                            finish();
                        }
                    }.start();
                    return;
                }
                if (preferences.getString("word", "word").equals("word"))
                {
                    // Word mode checks only the first recognized word for an exact match, so any
                    // words after it are ignored.
                    if (wrds[0].equals(currentPhrase))
                    {
                        correctWords++;
                        updateCounter();
                    }
                    attempts++;
                    if (correctWords>2)
                    {
                        Intent i = new Intent(SpeechVerifyActivity.this, LiveNessSignActivity.class);
                        // Copies the extras of the intent that opened this screen onto the next
                        // one, carrying them through the flow.
                        i.putExtras(getIntent());
                        finish();
                        startActivity(i);
                    }
                    else
                        startRec(null);
                }
                else
                {
                    // sentence mode: count recognized words that appear in the shown sentence
                    List<String> phraseWords = new ArrayList<>(Arrays.asList(currentPhrase.split(" ")));
                    int count = 0;
                    // Removing each matched word from the copy lets each occurrence in the
                    // sentence count once. If the recognizer returns one word of a five-word
                    // sentence twice, that word adds 1, not 2. Empty tokens from doubled spaces
                    // are skipped.
                    for (int I=0;I<wrds.length; I++)
                    {
                        if (!wrds[I].isEmpty() && phraseWords.remove(wrds[I]))
                            count++;
                    }
                    attempts++;
                    // More than two matches, that is three or more, passes; otherwise a new
                    // sentence is shown and listening restarts.
                    if (count>2)
                    {
                        Intent i = new Intent(SpeechVerifyActivity.this, LiveNessSignActivity.class);
                        i.putExtras(getIntent());
                        finish();
                        startActivity(i);
                    }
                    else
                        startRec(null);
                }

            }

            @Override
            public void onPartialResults(Bundle bundle)
            {

            }

            @Override
            public void onEvent(int i, Bundle bundle)
            {

            }

        });
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            // Releases the recognizer; any exception is caught so the activity's teardown still
            // completes.
            speechRecognizer.destroy();
        }
        catch (Exception e)
        {
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CODE)
        {
            // Denial triggers another request unless the user chose not to be asked again; an empty
            // result array, from a cancelled request, does not.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO))
            {
                requestRecordPermission();
            }
        }
    }
    final Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

    /**
     * Called with a non-null view, which resets correctWords, or with null from the recognizer
     * callbacks, which keeps the tallies and continues the session.
     */
    public void startRec(android.view.View view)
    {
        if (view!=null)
        {
            correctWords=0;
        }
        updateCounter();
        pickPhrase();
        // The new phrase is shown before listening starts, so the result is compared with what the
        // user sees.
        speechRecognizer.startListening(recognizerIntent);
    }
    public void pickPhrase()
    {
        if (preferences.getString("word", "word").equals("word"))
        {
            // Shuffling and then taking index 0 picks a random entry; the same entry can come up
            // in consecutive rounds.
            Collections.shuffle(wordList);
            currentPhrase = wordList.get(0);
        }
        else
        {
            Collections.shuffle(sentenceList);
            currentPhrase=sentenceList.get(0);
        }
        // The phrase is shown framed by double dashes.
        wordsView.setText(String.format("--%s--", currentPhrase));
    }


}
