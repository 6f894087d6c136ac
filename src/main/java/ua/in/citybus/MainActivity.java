package ua.in.citybus;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The main screen of the selected city.
 */
public class MainActivity extends AppCompatActivity {
}
