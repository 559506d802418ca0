package app.draredor;

import android.graphics.Color;

/**
 * Animates a 48 by 48 glyph in order. Each pass draws the pixels whose order value equals step.
 */
class PixelScanner implements Runnable
{
    
    final p010 activity;
    
    PixelScanner( p010 activity )
    {
        this.activity = activity;
    }
    
    public void run()
    {
        int step = 0;
        int i;
        activity.playState = 0;
        // The number of misses allowed before step jumps to the next 0x400 block. It is reset to 2
        // after each hit.
        int delay = 2;
        
        while( activity.running == 1 )
        {
            long start = System.currentTimeMillis();
            int hits = 0;
            
            // each pixel is a little-endian 16-bit value whose low 14 bits hold its drawing order
            for( int j = 0; j < 48; j++ )
                for( i = 0; i < 48; i++ )
                    if( ( ( ( activity.glyphData[ j * 96 + i * 2 ] & 0xff ) | ( activity.glyphData[ j * 96 + i * 2 + 1 ] & 0xff ) << 8 ) & 0x3fff ) == step && ( activity.glyphData[ j * 96 + i * 2 ] | activity.glyphData[ j * 96 + i * 2 + 1 ] ) != 0 )
                        
                    {
                        activity.previewBitmap.setPixel( i, j, Color.BLUE );
                        
                        hits++;
                    }
                    
            switch( activity.playState )
            {
                case 0:
                    if( hits == 0 )
                    {
                        // Once all of bits 0x3c00 are set, the whole glyph is drawn, state
                        // advances to 1 and the queue plays.
                        if( ( step & 0x3c00 ) == 0x3c00 )
                        {
                            for( int m = 0; m < 48; m++ )
                                for( i = 0; i < 48; i++ )
                                {
                                    if( ( activity.glyphData[ m * 96 + i * 2 ] | activity.glyphData[ m * 96 + i * 2 + 1 ] ) != 0 )
                                        activity.previewBitmap.setPixel( i, m, Color.BLUE );
                                }
                                
                            activity.previewView.postInvalidate();
                            activity.playState++;
                            activity.playQueue();
                        }
                        else
                        {
                            if( delay == 0 )
                            {
                                // For example, a miss at 0x0412 with no misses left moves step to
                                // 0x0800.
                                step = ( step + 0x400 ) & 0x3c00;
                            }
                            else
                            {
                                delay--;
                                step++;
                            }
                        }
                    }
                    else
                    {
                        step++;
                        delay = 2;
                        activity.previewView.postInvalidate();
                        
                        while( System.currentTimeMillis() - start <= 32 );
                    }
                    
                    break;
                    
                case 2:
                    activity.playState = 0;
                    // After a reset, four misses are allowed before the first jump.
                    delay = 4;
                    step = 0;
                    activity.previewBitmap.eraseColor( Color.TRANSPARENT );
                    activity.clearBitmap();
                    break;
            }
        }
    }
}
