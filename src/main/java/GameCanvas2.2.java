import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 
{
	private short screenWidth; 
	private short screenHeight; 
	public short stage; 
	private boolean firstFrame = true;
	
	// == VFX ==
	private boolean[] flags = new boolean[2];
	private boolean[] activeFlags;
	private byte[] counts = new byte[2];
	
	// == Images ==
	public Image[] cardImages; 
	private Image[] decorations; 
	public Image backgroundImage;
	
	// == Background type ==
	public byte backgroundType = 1;
	
	// == Scores ==
	private short barWidth;
	private short barX;
	private short barRightX;
	private short averageScore;
	
	// == Draw background ==
	private void drawBackground(Graphics g) 
	{
		switch (backgroundType) 
		{
			case 0:
				for(int i=0; i < screenWidth/48; i++)
					for(int j=0; j<screenHeight/48+1; j++)
						g.drawImage(cardImages[3], 48*i, 48*j, Graphics.TOP | Graphics.LEFT);
			break;
			case 1:
				for(int i = 0; i < screenWidth/32+1; i++)
					for(int j = 0; j < screenHeight/32; j++)
						if(i%2==0)
						{
							if(j%2!=0)
								g.drawImage(cardImages[7], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(cardImages[6], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
						}
						else
						{
							if(j%2 == 0)
								g.drawImage(cardImages[7], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(cardImages[6], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
						}
						
			break;
			case 2:
				for(int i=0; i < screenWidth/32+1; i++)
					for(int j=0; j<screenHeight/32; j++)
						g.drawImage(cardImages[13], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
			break;
			case 3:
				for(int i=0; i < screenWidth/48; i++)
					for(int j=0; j<screenHeight/48 +1; j++)
						g.drawImage(cardImages[14], 48*i, 48*j, Graphics.TOP | Graphics.LEFT);
			break;
			case 4:
				for(int i = 0; i < screenWidth/32+1; i++)
					for(int j = 0; j < screenHeight/32; j++)
						if(i%2==0)
						{
							if(j%2!=0)
								g.drawImage(cardImages[11], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(cardImages[12], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
						}
						else
						{
							if(j%2 == 0)
								g.drawImage(cardImages[11], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(cardImages[12], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
						}
						
			break;
			case 5:
				for(int i=0; i < screenWidth/48; i++)
					for(int j=0; j<screenHeight/48 +1; j++)
						g.drawImage(cardImages[8], 48*i, 48*j, Graphics.TOP | Graphics.LEFT);
			break;
			case 6:
				for(int i = 0; i < screenWidth/32+1; i++)
					for(int j = 0; j < screenHeight/32; j++)
						g.drawImage(cardImages[2], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
			break;
			case 7:
				for(int i = 0; i < screenWidth/32+1; i++)
					for(int j = 0; j < screenHeight/32; j++)
						if(i%2==0)
						{
							if(j%2!=0)
								g.drawImage(cardImages[4], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(cardImages[5], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
						}
						else
						{
							if(j%2 == 0)
								g.drawImage(cardImages[4], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(cardImages[5], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
						}
					
			break;
			case 8:
				for(int i = 0; i < screenWidth/cardImages[0].getWidth()+1; i++)
					for(int j = 0; j < screenHeight/(cardImages[0].getHeight()); j++)
						if(i%2==0)
						{
							if(j%2!=0)
								g.drawImage(cardImages[1], cardImages[1].getWidth()*i, cardImages[1].getHeight()*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(cardImages[0], cardImages[0].getWidth()*i, cardImages[0].getHeight()*j, Graphics.TOP | Graphics.LEFT);
						}
						else
						{
							if(j%2 == 0)
								g.drawImage(cardImages[1], cardImages[1].getWidth()*i, cardImages[1].getHeight()*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(cardImages[0], cardImages[0].getWidth()*i, cardImages[0].getHeight()*j, Graphics.TOP | Graphics.LEFT);
						}
			break;
			case 9:
				for(int i=0; i < 15; i++)
					for(int j=0; j < screenHeight/16; j++)
						g.drawImage(cardImages[15], 16*i, 16*j, Graphics.TOP | Graphics.LEFT);
			break;
			case 10:
				for(int i = 0; i < screenWidth/32+1; i++)
					for(int j = 0; j < screenHeight/32; j++)
						if(i%2==0)
						{
							if(j%2!=0)
								g.drawImage(cardImages[9], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(cardImages[10], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
						}
						else
						{
							if(j%2 == 0)
								g.drawImage(cardImages[9], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(cardImages[10], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
						}
			break;
			case 11:
				if(firstFrame)
				{
					firstFrame = false;
				}
				for(int i=0; i < 15; i++)
					for(int j=0; j < 20; j++)
						g.drawImage(cardImages[16], 16*i, 16*j, Graphics.TOP | Graphics.LEFT);
			break;
			case 12:
				for(int i=0; i < 15; i++)
					for(int j=0; j < 20; j++)
						g.drawImage(cardImages[16], 16*i, 16*j, Graphics.TOP | Graphics.LEFT);
			break;
		}
		
		// -- draw bars --
		g.setColor(72,30,0);
		g.fillRect(0, 0, screenWidth, 15);
		g.fillRect(0, 0, 4, screenHeight);
		g.fillRect(screenWidth-3, 0, 5, screenHeight);
		g.fillRect(0, screenHeight-65, screenWidth, 70);
		
		// -- background VFX --
		drawFlashOverlay(g);
		
		g.setColor(227,170,186);
		g.fillRect(screenWidth - 29, decorations[1].getHeight() - 5, 3, screenHeight - decorations[1].getHeight() - 61);
		
		
		g.setColor(80,0,0);
		g.drawRect(screenWidth - 29, decorations[1].getHeight() - 6, 3, screenHeight - decorations[1].getHeight() - 61);
		
		//SCORE
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(decorations[0], 0, 2, 20); 
		g.drawImage(decorations[1], barRightX, 2, Graphics.TOP | Graphics.LEFT); //right side of the top line
		g.drawLine(4, screenHeight - 63, screenWidth - 5, screenHeight - 63); // score bar up
		g.setColor(227,170,186);
		g.fillRect(barX-1, 13, barWidth + 2, 3);
		
		g.setColor(80,0,0);
		g.drawLine(barX, 13, barRightX + 2, 13);
		g.drawLine(barX - 1, 16, barRightX + 2, 16);
		
		
		g.setColor(227,170,186);
		g.fillRect(4, averageScore, 3, screenHeight - decorations[0].getHeight() - 65); // left side line
		g.setColor(80,0,0);
		g.drawLine(4, averageScore, 4, screenHeight - 63);
		g.drawLine(7, averageScore, 7, screenHeight - 67);
		g.drawLine(7, screenHeight - 67, screenWidth - 4,  screenHeight - 67);
		
		
		g.setColor(227,170,186);
		g.fillRect(screenWidth - 6, decorations[1].getHeight(), 3, screenHeight - decorations[1].getHeight() - 65); // right side line outside
		g.setColor(227,170,186);
		g.fillRect(5, screenHeight - 66, screenWidth - 8, 3); // score bar inside
			//right side line inside
		g.setColor(80,0,0);
		g.drawLine(screenWidth - 7, decorations[1].getHeight(), screenWidth - 7, screenHeight - 67);
		g.drawLine(screenWidth - 4, decorations[1].getHeight(), screenWidth - 4, screenHeight - 63);
	}
	
	// == VFX logic ==
	private void drawFlashOverlay(Graphics g) 
	{
		if (flags[0]) 
		{
			for (int i = 0; i < screenWidth / 32 + 1; i++)
				for (int j = 0; j < screenHeight / 32; j++)
					g.drawImage(backgroundImage, 32 * i, 32 * j, Graphics.TOP | Graphics.LEFT);
			if (activeFlags[0]) 
			{
				counts[0]++;
				if (counts[0] % 3 == 0) 
				{
					flags[0] = false;
					activeFlags[0] = false;
				}
			}
		}
		if (flags[1]) 
		{
			for (int i = 0; i < screenWidth / 32 + 1; i++)
				for (int j = 0; j < screenHeight / 32; j++)
					g.drawImage(backgroundImage, 32 * i, 32 * j, Graphics.TOP | Graphics.LEFT);
			if (activeFlags[1]) 
			{
				counts[1]++;
				if (counts[1] % 3 == 0) 
				{
					flags[1] = false;
					activeFlags[1] = false;
				}
			}
		}
		if (!activeFlags[0]) 
		{
			counts[0]++;
			if (counts[0] % 3 == 0) 
			{
				flags[0] = true;
			}
		}
		if (!activeFlags[1]) 
		{
			counts[1]++;
			if (counts[1] % 3 == 0) 
			{
				flags[1] = true;
			}
		}
		if (counts[0] >= 127) counts[0] = 0;
		if (counts[1] >= 127) counts[1] = 0;
	}
}
