// Stand-in for audio_service's AudioServiceActivity: the FlutterActivity the plugin's UI runs in.
package com.ryanheise.audioservice;

import io.flutter.embedding.android.FlutterActivity;

public class AudioServiceActivity extends FlutterActivity {}
